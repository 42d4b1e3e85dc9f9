/*
 * Starts the animation-list frames of anim_wave in the given image view.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.media.bestrecorder.audiorecorder.R;

/**
 * Runs the "now playing" wave frames in the given image view.
 */
public class WaveAnimation {
    public final Context context;
    public final ImageView imageView;

    public WaveAnimation(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public void start() {
        // The drawable is read back after it is set, and the cast requires anim_wave to be an
        // animation-list resource.
        imageView.setImageResource(R.drawable.anim_wave);
        ((AnimationDrawable) imageView.getDrawable()).start();
    }
}
