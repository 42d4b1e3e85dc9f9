package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows a duration loaded by AudioFileModelLoader in a list row. A recycled row cancels the load
 * it no longer shows.
 */
public class DurationTarget extends CustomViewTarget<TextView, String> {
    public DurationTarget(TextView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull String duration, @Nullable Transition<? super String> transition) {
        view.setText(duration);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setText("");
    }
}
