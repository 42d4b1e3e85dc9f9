/*
 * Handles an overlay start with no usable parcel: on creation it logs, sets the overlay state to 4
 * and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class OverlayCloseHandler extends OverlayHandler {
    public OverlayCloseHandler(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.log("AdOverlayParcel is null or does not contain valid overlay type.");
        super.overlayState = 4;
        super.activity.finish();
    }
}
