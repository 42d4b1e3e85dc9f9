package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.FrameMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * View helpers for edge-to-edge screens: system-bar insets as padding, visibility and selection.
 */
public class InsetsHelper {
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    // Width that the text needs in the view, padding included.
    public static int measureTextWidth(TextView view, String text) {
        return (int) Math.ceil(view.getPaint().measureText(text)) + view.getPaddingLeft() + view.getPaddingRight();
    }

    public static void applyInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }

    // Logs each drawn frame's duration under tag (frames are measured only with hardware drawing).
    public static void attachFrameMetrics(Window window, String tag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            window.addOnFrameMetricsAvailableListener((w, metrics, dropped) ->
                    Log.v(tag, "frame " + metrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1000000 + " ms, dropped " + dropped),
                    new Handler(Looper.getMainLooper()));
        }
    }
}
