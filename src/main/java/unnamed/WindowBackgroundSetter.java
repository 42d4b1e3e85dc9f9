/*
 * When run, finds the activity through host.owner at that moment and sets the captured Drawable as
 * its window background.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class WindowBackgroundSetter implements Runnable {
    public final Drawable background;
    public final HostActivityHolder host;

    public WindowBackgroundSetter(HostActivityHolder host, Drawable background) {
        this.host = host;
        this.background = background;
    }

    @Override
    public final void run() {
        this.host.owner.activity.getWindow().setBackgroundDrawable(this.background);
    }
}
