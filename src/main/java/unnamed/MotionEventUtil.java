/*
 * Tests whether a motion event's source contains every bit of the given mask.
 */
package unnamed;

import android.view.MotionEvent;

public abstract class MotionEventUtil {
    public static boolean hasSource(MotionEvent motionEvent, int source) {
        return (motionEvent.getSource() & source) == source;
    }
}
