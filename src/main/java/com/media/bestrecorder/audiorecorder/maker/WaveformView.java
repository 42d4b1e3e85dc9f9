/*
 * Draws a SoundFile's gains, selection and playback line, and turns touch and fling gestures into
 * WaveformListener calls. start, end, offset and playbackPos are pixel positions at the current
 * zoom; the listener, not this view, decides how they move, and feeds them back through
 * setParameters and setPlayback. The helpers convert between pixels, seconds, milliseconds and
 * frames using the file's sample rate and samples per frame.
 */
package com.media.bestrecorder.audiorecorder.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The waveform of a SoundFile: one vertical line per pixel, scaled by the frame gains, with the
 * selection between start and end highlighted and the playback position as a line. Positions are
 * pixels at the current zoom level; each zoom level doubles the pixels per frame of the one before.
 */
public class WaveformView extends View {
    public interface WaveformListener {
        void onWaveformDown(float x);

        void onWaveformDrag(float x);

        void onWaveformUp();

        void onWaveformFling(float vx);

        void onWaveformDraw();
    }

    /**
     * Level 2, the starting level, draws one pixel per frame; level 0 one pixel per 4 frames and
     * level 4 four pixels per frame.
     */
    private static final double[] PIXELS_PER_FRAME = {0.25, 0.5, 1, 2, 4};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private SoundFile soundFile;
    private int[] gains;
    private int minGain;
    private int maxGain;
    private int zoomLevel = 2;
    private int start;
    private int end;
    private int offset;
    private int playbackPos = -1;
    private WaveformListener listener;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        unselectedPaint.setColor(Color.rgb(0x90, 0x90, 0x90));
        playbackPaint.setColor(Color.RED);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) listener.onWaveformFling(vx);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        gains = soundFile == null ? null : soundFile.getFrameGains();
        // Lines are scaled from the quietest frame (at most half the loudest) to the loudest.
        minGain = Integer.MAX_VALUE;
        maxGain = 0;
        for (int i = 0; gains != null && i < soundFile.getNumFrames(); i++) {
            minGain = Math.min(minGain, gains[i]);
            maxGain = Math.max(maxGain, gains[i]);
        }
        // Gains 10 to 100 keep 10 as the floor, but gains 80 to 100 give a floor of 50, so quiet
        // frames still show a line. With no file both end up 0.
        minGain = Math.min(minGain, maxGain / 2);
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    public void applyDensity(float density) {
        playbackPaint.setStrokeWidth(density);
    }

    /**
     * For example 44100 Hz with 1152 samples per frame gives about 38.28 frames a second; 0 means
     * no file is loaded.
     */
    private double framesPerSecond() {
        return soundFile == null || soundFile.getSamplesPerFrame() == 0
                ? 0 : (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public int getMaxPos() {
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * PIXELS_PER_FRAME[zoomLevel]);
    }

    public double pixelsToSeconds(int pixels) {
        double fps = framesPerSecond();
        // At level 2 and 38.28 frames a second, 383 pixels are about 10 seconds.
        return fps == 0 ? 0 : pixels / PIXELS_PER_FRAME[zoomLevel] / fps;
    }

    public int secondsToPixels(double seconds) {
        // The + 0.5 rounds to the nearest pixel.
        return (int) (seconds * framesPerSecond() * PIXELS_PER_FRAME[zoomLevel] + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public boolean canZoomIn() {
        return zoomLevel < PIXELS_PER_FRAME.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    // Scales the positions with the zoom, keeping the pixel at the view's centre in place, with the
    // centre at or before the end of the audio and the offset at or above 0.
    private void rescale(double factor) {
        int center = offset + getMeasuredWidth() / 2;
        start = (int) (start * factor);
        end = (int) (end * factor);
        // With width 400 and offset 1000, zooming in moves the centre from 1200 to 2400 and the
        // offset to 2200. zoomLevel changes before this runs, so getMaxPos already uses the new
        // level.
        offset = Math.max(0, Math.min((int) (center * factor), getMaxPos()) - getMeasuredWidth() / 2);
        invalidate();
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomLevel++;
            rescale(2);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomLevel--;
            rescale(0.5);
        }
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        // Only the level is stored; positions are not rescaled here, so the caller sets them again
        // with setParameters.
        this.zoomLevel = Math.max(0, Math.min(zoomLevel, PIXELS_PER_FRAME.length - 1));
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public void release() {
        soundFile = null;
        gains = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. If it reports the event handled, as it does for the
        // UP that ends a fling, the listener gets onWaveformFling instead of onWaveformUp.
        if (gestureDetector.onTouchEvent(event)) return true;
        if (listener == null) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformDown(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformUp();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getMeasuredHeight();
        int center = height / 2;
        if (gains != null) {
            double ppf = PIXELS_PER_FRAME[zoomLevel];
            int frames = soundFile.getNumFrames();
            for (int x = 0; x < getMeasuredWidth(); x++) {
                int pos = offset + x;
                // At 0.25 pixels per frame each column shows every fourth frame, and at 4 each
                // frame spans four columns.
                int frame = (int) (pos / ppf);
                if (frame >= frames) break;
                // Scales so maxGain reaches center - 1: with height 200 the loudest line runs from
                // 1 to 200. The long product cannot overflow, and Math.max avoids dividing by zero
                // when all gains are equal.
                int h = (int) ((long) (gains[frame] - minGain) * (center - 1) / Math.max(1, maxGain - minGain));
                canvas.drawLine(x, center - h, x, center + h + 1,
                        pos >= start && pos < end ? selectedPaint : unselectedPaint);
            }
        }
        // A position of -1, the initial value, or one left of the visible area draws no line.
        if (playbackPos >= offset) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
        }
        if (listener != null) {
            // Called after every draw, so the listener can place its markers against the new
            // positions.
            listener.onWaveformDraw();
        }
    }
}
