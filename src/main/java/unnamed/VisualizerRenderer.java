/*
 * Draws a byte buffer of 16-bit little-endian PCM as a connected polyline. Both render methods
 * pass their bytes to the same drawPcm, so waveform data and FFT data are drawn the same way.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the live recording buffer (16-bit little-endian PCM bytes) as a waveform line across the
 * view.
 */
public class VisualizerRenderer {
    private final Paint paint = new Paint();

    public VisualizerRenderer(Context context) {
        paint.setColor(Color.rgb(255, 82, 82));
        paint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);
    }

    public void renderWaveform(Canvas canvas, WaveformData data, Rect rect) {
        drawPcm(canvas, data.bytes, rect);
    }

    public void renderFft(Canvas canvas, FftData data, Rect rect) {
        drawPcm(canvas, data.bytes, rect);
    }

    private void drawPcm(Canvas canvas, byte[] bytes, Rect rect) {
        int samples = bytes.length / 2;
        // Drawing needs at least two samples (four bytes) and a visible width; an odd trailing
        // byte is ignored.
        if (samples < 2 || rect.width() <= 0) {
            return;
        }
        float mid = rect.exactCenterY();
        float half = rect.height() / 2f;
        // The line starts on the centre line at the left edge; sample data begins at column 1.
        float prevX = rect.left;
        float prevY = mid;
        for (int x = 1; x < rect.width(); x++) {
            // Column x maps to a sample in proportion: with width 100 and 200 samples, x 50 gives
            // sample 100, which starts at byte 200. x stays below the width, so i + 1 stays inside
            // the buffer.
            int i = (int) ((long) x * samples / rect.width()) * 2;
            short sample = (short) ((bytes[i] & 0xFF) | (bytes[i + 1] << 8));
            // A full-scale sample of 32768 reaches the rect's edge; a sample of 16384 in a rect
            // 100 pixels high sits 25 pixels above the centre.
            float y = mid - sample * half / 32768f;
            canvas.drawLine(prevX, prevY, rect.left + x, y, paint);
            prevX = rect.left + x;
            prevY = y;
        }
    }
}
