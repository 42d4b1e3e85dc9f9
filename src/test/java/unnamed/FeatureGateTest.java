/*
 * Robolectric tests for the ad gate. One test checks that FeatureGate.canShowAds is true for a
 * live activity and false once it is finishing or after setStatus(…, 1). The other checks that
 * IAPActivity.startActivityUnlessAdFree launches the target only while ads are allowed. Otherwise
 * it shows a dialog asking the user to pay again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.activity.RemoveAdsActivity;
import com.util.lib.iap.IAPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeatureGateTest {
    @Test
    public void adsShowUntilAdFreeAndNeverOnAFinishingScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(FeatureGate.canShowAds(screen));
        screen.finish();
        // finish() alone flips the result, with no change to the stored status.
        assertFalse(FeatureGate.canShowAds(screen));

        // Status 1 turns ads off, and the check also holds for the application context, which has
        // no finishing state.
        FeatureGate.setStatus(screen.getApplicationContext(), 1);
        assertFalse(FeatureGate.canShowAds(screen.getApplicationContext()));
    }

    @Test
    public void removeAdsOpensOnlyWhileAdsAreOn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IAPActivity.startActivityUnlessAdFree(screen, RemoveAdsActivity.class);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), started.getComponent().getClassName());

        // After status 1 no activity is started; the latest AlertDialog must carry the
        // remove-ads-again message instead.
        FeatureGate.setStatus(screen, 1);
        IAPActivity.startActivityUnlessAdFree(screen, RemoveAdsActivity.class);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.iap_click_remove_ads_again_pay),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
