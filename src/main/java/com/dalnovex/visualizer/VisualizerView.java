package com.dalnovex.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import unnamed.FftData;
import unnamed.VisualizerRenderer;
import unnamed.WaveformData;

public class VisualizerView extends View {
    // Display dimensions
    public Rect rect = new Rect();
    // Data representation
    // FFT bytes
    public byte[] fftBytes;
    // Waveform bytes
    public byte[] waveformBytes;
    // Color management
    public Paint fadePaint = new Paint();
    // Context
    public Bitmap canvasBitmap;
    public Canvas bitmapCanvas;
    // Visualizers
    public Set renderers;
    public Visualizer visualizer;
    public Equalizer equalizer;
    // Ready flag
    public boolean ready = false;
    // While false, FFT data is accepted and the view keeps redrawing
    public boolean frozen = true;

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is not passed to super.
     */
    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    public void addRenderer(VisualizerRenderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void clearRenderers() {
        if (renderers != null) {
            renderers.clear();
        }
    }

    public final void init() {
        waveformBytes = null;
        fftBytes = null;
        fadePaint.setColor(Color.argb(80, 255, 255, 255));
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        renderers = new HashSet();
    }

    public boolean hasRenderers() {
        return (renderers != null && renderers.size() > 0);
    }

    public void setFrozen(boolean val) {
        frozen = val;
        if (!val) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasBitmap == null) {
            // Bitmap.createBitmap rejects zero sizes, so a view drawn before layout gets a 1x1
            // bitmap. canvasBitmap is not recreated afterwards.
            if (getWidth() > 0 && getHeight() > 0)
                canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            else
                canvasBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (bitmapCanvas == null) {
            bitmapCanvas = new Canvas(canvasBitmap);
        }

        // Fades the previous frame instead of clearing it. MULTIPLY with white at alpha 80 keeps
        // about 80/255 ≈ 31% of each pixel per draw, which leaves trails.
        bitmapCanvas.drawPaint(fadePaint);
        // canvasBitmap is copied to the screen before the renderers draw into it, so what they
        // draw now only shows on the next onDraw.
        canvas.drawBitmap(canvasBitmap, new Matrix(), null);
        rect.set(0, 0, getWidth(), getHeight());
        if (waveformBytes != null) {
            WaveformData data = new WaveformData(waveformBytes);
            // renderers is a HashSet, so renderer order is unspecified. Waveform output is drawn
            // before FFT output.
            for (VisualizerRenderer renderer : (Set<VisualizerRenderer>) renderers) {
                renderer.renderWaveform(bitmapCanvas, data, rect);
            }

        }
        if (fftBytes != null) {
            FftData data = new FftData(fftBytes);
            for (VisualizerRenderer renderer : (Set<VisualizerRenderer>) renderers) {
                renderer.renderFft(bitmapCanvas, data, rect);
            }

        }
        // While frozen is false, each draw schedules the next one. This keeps redrawing until
        // setFrozen(true) is called.
        if (!frozen) {
            invalidate();
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
    }

    /**
     * Pass FFT data to the visualizer.
     */
    public void updateFft(byte[] fft) {
        // FFT data is dropped while frozen is true, and fftBytes keeps its last value.
        if (!frozen) {
            this.fftBytes = fft;
        }
    }
}
