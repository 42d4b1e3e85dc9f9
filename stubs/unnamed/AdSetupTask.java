package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's step run once ads are initialised. Without the ad service there is
 * nothing more to set up.
 */
public class AdSetupTask {
    public AdSetupTask(Activity activity) {
    }

    public void start(Object arg) {
    }
}
