/*
 * Robolectric tests of the main navigation screen. They cover the starting tab and the
 * new-recordings badge, the first-run permission screen, tab switching, and the back path through
 * the feedback prompt and the exit dialog. They also cover the read-permission gate in front of
 * the files tab, and where ads appear or stay away when the remove-ads item is owned. Each test
 * opens the activity through start(), which settles the main looper so that results posted from
 * background threads arrive. The tests then read state from the activity's fields, the pager,
 * shared preferences and the shadow dialogs.
 */
package com.media.bestrecorder.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.misoundrecorder.RecorderPreference;
import com.google.android.gms.ads.AdView;
import com.media.bestrecorder.audiorecorder.main.MainActivity;
import com.media.bestrecorder.audiorecorder.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.BillingClient;
import unnamed.FeatureGate;
import unnamed.FeedbackPrompt;
import unnamed.InterstitialCap;
import unnamed.ListTabGuard;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantAndResetAds() {
        // Both permissions are granted by default, so only the test that denies one meets the
        // permission gate.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO);
        // FeatureGate's static flags outlive a single test, so they are cleared here so that ads
        // setup starts afresh.
        FeatureGate.initInProgress = false;
        FeatureGate.adsInitialized = false;
    }

    @After
    public void clearOwned() {
        // noAdsWhenAdFreeAndBackFinishesWithoutDialog sets an owned item; resetting it after every
        // test keeps the next test from inheriting it.
        BillingClient.setOwnedForTest(null);
    }

    /** Idles the main looper while the io threads of Rx deliver to it. */
    static void settle() throws InterruptedException {
        // Ten rounds of idling plus a 20 ms sleep give background threads about 200 ms to post
        // their results; the final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    NavigationActivity start() throws InterruptedException {
        // setup drives create, start, resume and visible before the looper is settled.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        settle();
        return activity;
    }

    static ViewGroup recorderAds(NavigationActivity activity) {
        // Page 1 is the recorder tab; its ll_ads container holds the banner when one is shown.
        return activity.pagerAdapter.getItem(1).getView().findViewById(R.id.ll_ads);
    }

    static int color(View line) {
        // The tab underlines are plain colour drawables, so the highlight is checked by colour.
        return ((ColorDrawable) line.getBackground()).getColor();
    }

    @Test
    public void startOpensRecorderTabWithBadgeThenPermissionScreen() throws Exception {
        // A stored count of 2 labels the files tab "Files (2)".
        RecorderPreference.setCountNew(app, "2");
        NavigationActivity activity = start();

        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertTrue(activity.pagerAdapter.getItem(1) instanceof MainActivity);
        assertNotNull(activity.pagerAdapter.getItem(1).getView());
        assertEquals(ContextCompat.getColor(app, R.color.orange_line), color(activity.lineRecord));
        assertEquals("Files (2)", ((TextView) activity.navigationView.getChildAt(0)).getText().toString());
        // The permission screen does not open at once but only after a second of looper time; with
        // no stored first-run flag, the flag reads as true.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionScreenShowsOkOnlyTheFirstTime() {
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_back).getVisibility());
        // The OK click on the first instance is what changes the second: the later screen shows
        // Back instead of OK.
        first.findViewById(R.id.btn_ok).performClick();
        assertTrue(first.isFinishing());

        PermissionActivity later = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.btn_ok).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.btn_back).getVisibility());
    }

    @Test
    public void tabsAndBackLeadToTheExitDialogWhoseOkFinishes() throws Exception {
        RecorderPreference.setCountNew(app, "2");
        NavigationActivity activity = start();

        activity.navigationView.getChildAt(0).performClick();
        assertEquals(0, activity.mViewPager.getCurrentItem());
        // Opening the files tab clears the stored count, so the badge disappears from the label.
        assertEquals("", RecorderPreference.getCountNew(activity));
        assertEquals("Files", ((TextView) activity.navigationView.getChildAt(0)).getText().toString());
        assertEquals(ContextCompat.getColor(app, R.color.orange_line), color(activity.lineList));

        activity.navigationView.getChildAt(2).performClick();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        // Back from another tab returns to the recorder tab instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertEquals(1, activity.navigationView.getCurrentActiveItemPosition());

        // First back on the recorder tab: the feedback prompt, once
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button closes the prompt; settling lets any work it started finish before
        // the next back.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && exit != prompt);
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        // Ticking the box stores the choice at once, before OK is pressed.
        assertTrue(activity.getSharedPreferences("EXIT_APP_PREF_voice_recorder", Context.MODE_PRIVATE)
                .getBoolean("EXIT_APP_SEL_voice_recorder", false));
        exit.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filesTabOpensOnlyOnceTheReadPermissionIsGranted() throws Exception {
        // Only the read permission is withheld; recording stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        RecorderPreference.setCountNew(app, "2");
        NavigationActivity activity = start();

        activity.navigationView.getChildAt(0).performClick();
        // The pager stays on the recorder tab while the permission request, tagged with
        // ListTabGuard's code, is pending.
        assertEquals(1, activity.mViewPager.getCurrentItem());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ListTabGuard.REQUEST_CODE, request.requestCode);

        // Passing the grant back through onRequestPermissionsResult completes the switch, and the
        // badge is cleared as on a normal switch.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, activity.mViewPager.getCurrentItem());
        assertEquals("Files", ((TextView) activity.navigationView.getChildAt(0)).getText().toString());
    }

    @Test
    public void adsShowWhereTheCodePutsThem() throws Exception {
        NavigationActivity activity = start();
        // 600 ms of looper time lets the delayed banner load into the recorder tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(recorderAds(activity).getChildCount() > 0);
        // No interstitial time is stored before the first tab switch.
        assertEquals(0, activity.getSharedPreferences(InterstitialCap.PREFS_NAME, Context.MODE_PRIVATE).getLong(InterstitialCap.LAST_INTERSTITIAL_KEY, 0));

        activity.navigationView.getChildAt(0).performClick();
        // The switch to the files tab stores an interstitial time.
        assertTrue(activity.getSharedPreferences(InterstitialCap.PREFS_NAME, Context.MODE_PRIVATE).getLong(InterstitialCap.LAST_INTERSTITIAL_KEY, 0) > 0);
        activity.getOnBackPressedDispatcher().onBackPressed();

        // Marking the feedback prompt as already shown sends the next back on the recorder tab
        // straight to the exit dialog, whose ad container must hold an AdView.
        activity.getSharedPreferences(FeedbackPrompt.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(FeedbackPrompt.SHOWN_KEY, 1).commit();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ViewGroup banner = ShadowDialog.getLatestDialog().findViewById(R.id.ll_ads_container_exit);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void adsInitCompletesWhenTheStartingScreenHasFinished() throws Exception {
        // The activity is finished straight after create, yet once the looper has settled the ads
        // setup has still completed and cleared its in-progress flag.
        Robolectric.buildActivity(NavigationActivity.class).create().get().finish();
        settle();
        assertTrue(FeatureGate.adsInitialized);
        assertFalse(FeatureGate.initInProgress);
    }

    @Test
    public void noAdsWhenAdFreeAndBackFinishesWithoutDialog() throws Exception {
        BillingClient.setOwnedForTest("item_remove_ads");
        // The first start and finish make FeatureGate report ad-free; adsInitialized is then
        // cleared so that the second start runs ads setup again in that state.
        start().finish();
        assertTrue(FeatureGate.isAdFree(app));
        FeatureGate.adsInitialized = false;

        NavigationActivity activity = start();
        // With the item owned, neither ad object is created and the recorder tab's container stays
        // empty.
        assertNull(activity.bannerAd);
        assertNull(activity.interstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, recorderAds(activity).getChildCount());
        // Visiting the files tab and coming back stores no interstitial time, which the last
        // assertion checks.
        activity.navigationView.getChildAt(0).performClick();
        activity.navigationView.getChildAt(1).performClick();
        activity.getSharedPreferences(FeedbackPrompt.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(FeedbackPrompt.SHOWN_KEY, 1).commit();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With the prompt marked shown and no ads, back shows no dialog, and the activity finishes
        // within 200 ms of looper time.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences(InterstitialCap.PREFS_NAME, Context.MODE_PRIVATE).contains(InterstitialCap.LAST_INTERSTITIAL_KEY));
    }
}
