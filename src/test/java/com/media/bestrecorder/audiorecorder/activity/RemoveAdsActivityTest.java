/*
 * Tests the remove-ads screen against a billing client whose owned item is set through
 * setOwnedForTest. With nothing owned, a purchase ends in a failure alert and ads stay enabled.
 * With the item owned, the startup query disables ads and the pay button shows an already-paid
 * message. The owned item is cleared after every test so it cannot carry into the next one.
 */
package com.media.bestrecorder.audiorecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.media.bestrecorder.audiorecorder.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import unnamed.BillingClient;
import unnamed.FeatureGate;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {
    @After
    public void clearOwned() {
        BillingClient.setOwnedForTest(null);
    }

    /**
     * Reads the message text of the most recently shown AlertDialog.
     */
    private static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getMessage().toString();
    }

    @Test
    public void purchaseFlowEndsUnpaid() {
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        screen.findViewById(R.id.bt_choice_pay).performClick();
        // Two seconds of looper time let the purchase attempt reach its failure alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(screen.getString(R.string.iap_system_fail), latestAlertMessage());
        // A status of 0 and ads still allowed show that the failed purchase granted nothing.
        assertEquals(0, FeatureGate.getStatus(screen));
        assertTrue(FeatureGate.canShowAds(screen));
    }

    @Test
    public void ownedItemIsFoundAtStartAndShowsAlreadyPaid() {
        // This must be set before the activity is built, so the billing query finds the item.
        BillingClient.setOwnedForTest("item_remove_ads");
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        screen.initBillingManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FeatureGate.canShowAds(screen));

        // A second pay click after ownership is found shows the already-paid message instead of
        // starting a purchase.
        screen.findViewById(R.id.bt_choice_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.iap_click_remove_ads_again_pay), latestAlertMessage());
    }
}
