/*
 * Stand-in: error callback of the outside speed-changing playback engine (PlayerEngine), which no
 * served package provides.
 */
package unnamed;

import android.os.IInterface;

public interface EngineListener extends IInterface {
    boolean onEngineError(int what, int extra);
}
