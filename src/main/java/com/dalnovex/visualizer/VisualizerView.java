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
    public Rect k = new Rect();
    // Data representation
    // FFT bytes
    public byte[] j;
    // Waveform bytes
    public byte[] i;
    // Color management
    public Paint o = new Paint();
    // Context
    public Bitmap q;
    public Canvas r;
    // Visualizers
    public Set n;
    public Visualizer l;
    public Equalizer m;
    // Ready flag
    public boolean p = false;
    // Static mode: while false, FFT data is accepted and the view keeps redrawing
    public boolean s = true;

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
        c();
    }

    public void a(VisualizerRenderer r) {
        if (r != null) {
            n.add(r);
        }
    }

    public void b() {
        if (n != null) {
            n.clear();
        }
    }

    public final void c() {
        i = null;
        j = null;
        o.setColor(Color.argb(80, 255, 255, 255));
        o.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        n = new HashSet();
    }

    public boolean d() {
        return (n != null && n.size() > 0);
    }

    public void e(boolean val) {
        s = val;
        if (!val) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (q == null) {
            // Bitmap.createBitmap rejects zero sizes, so a view drawn before layout gets a 1x1
            // bitmap. q is not recreated afterwards.
            if (getWidth() > 0 && getHeight() > 0)
                q = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            else
                q = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (r == null) {
            r = new Canvas(q);
        }

        // Fades the previous frame instead of clearing it. MULTIPLY with white at alpha 80 keeps
        // about 80/255 ≈ 31% of each pixel per draw, which leaves trails.
        r.drawPaint(o);
        // q is copied to the screen before the renderers draw into it, so what they draw now only
        // shows on the next onDraw.
        canvas.drawBitmap(q, new Matrix(), null);
        k.set(0, 0, getWidth(), getHeight());
        if (i != null) {
            WaveformData data = new WaveformData(i);
            // n is a HashSet, so renderer order is unspecified. Waveform output is drawn before
            // FFT output.
            for (VisualizerRenderer renderer : (Set<VisualizerRenderer>) n) {
                renderer.renderWaveform(r, data, k);
            }

        }
        if (j != null) {
            FftData data = new FftData(j);
            for (VisualizerRenderer renderer : (Set<VisualizerRenderer>) n) {
                renderer.renderFft(r, data, k);
            }

        }
        // While s is false, each draw schedules the next one. This keeps redrawing until e(true)
        // is called.
        if (!s) {
            invalidate();
        }
    }

    public void f() {
        if (l != null) {
            l.release();
        }
        if (m != null) {
            m.release();
        }
    }

    /**
     * Pass FFT data to the visualizer.
     */
    public void g(byte[] fft) {
        // FFT data is dropped while s is true, and j keeps its last value.
        if (!s) {
            this.j = fft;
        }
    }
}
