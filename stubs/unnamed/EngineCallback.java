/*
 * Stand-in: end-of-track callback of the outside speed-changing playback engine (PlayerEngine),
 * which no served package provides.
 */
package unnamed;

import android.os.IInterface;

public interface EngineCallback extends IInterface {
    void onEngineEnded();
}
