/*
 * Robolectric tests that open the navigation host, click the third item of its bottom navigation
 * and drive the settings fragment found at pager index 2 through its rows and dialogs. Each test
 * checks the result where the rest of the app would see it: RecorderPreference values, the next
 * record path, the host window flags, the permission request, the started prefix screen, the
 * location icon and note, and toasts. The `choose` helper relies on `idle` from
 * ListFileActivityTest to run pending main-looper work between a tap and reading the latest
 * dialog.
 */
package com.media.bestrecorder.audiorecorder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.media.bestrecorder.audiorecorder.main.ListFileActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.NavigationActivity;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.activity.PrefixNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.RecordFiles;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private NavigationActivity host;
    private SettingActivity settings;

    @Before
    public void showSettingsTab() {
        // setup() takes the activity through create, start and resume, so the bottom navigation
        // exists before it is clicked.
        host = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        idle();
        ((ViewGroup) host.findViewById(R.id.bottom_navigation_view)).getChildAt(2).performClick();
        // The tests read views through this fragment, so it must be the one the pager shows after
        // the click at index 2.
        settings = (SettingActivity) host.pagerAdapter.getItem(2);
        idle();
    }


    // A tap on a row, then on a button of the dialog it opens (idled, so the click debounce ends).
    private void choose(int row, int button) {
        // A row of 0 skips the tap: the caller has already opened the dialog, as the location test
        // does through OnClickLocation.
        if (row != 0) settings.getView().findViewById(row).performClick();
        idle();
        // getLatestDialog returns the last dialog shown, so the tap above must have opened one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // A choice must close its dialog as well as apply it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachSettingChangesWhatTheRecorderUses() {
        choose(R.id.layout_file_type, R.id.rad_button_file_type_wav);
        // The chosen file type decides the extension of the next record path.
        assertTrue(RecordFiles.newRecordFilePath(host).endsWith(".wav"));

        choose(R.id.layout_rec_quality, R.id.rad_button_frame_rate_16kHz);
        assertEquals(16000, RecorderPreference.kGetSampleRate(host));
        // The quality label on the tab has to be refreshed to the preference's own formatted text
        // after the choice.
        assertEquals(RecorderPreference.showQuality(host), ((TextView) settings.getView().findViewById(R.id.tv_show_quality)).getText().toString());

        choose(R.id.layout_trash_file, R.id.rad_button_10_file);
        assertEquals(10, RecorderPreference.getSizeFileTrash(host));

        // Keep-screen-on toggles with no dialog; reading the start value makes the check hold
        // whatever the default is.
        boolean keep = RecorderPreference.getKeepScreenOn(host);
        settings.getView().findViewById(R.id.layout_keep_screen_on).performClick();
        idle();
        assertEquals(!keep, RecorderPreference.getKeepScreenOn(host));
        // The toggle must reach the host window's flags at once, not only the stored preference.
        assertEquals(!keep, (host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void pauseDuringCallsWaitsForThePhonePermissionAnswer() {
        SwitchCompat toggle = settings.getView().findViewById(R.id.toggle_pause_during);
        // READ_PHONE_STATE is not granted yet, so this tap only asks for it and leaves the setting
        // as it is.
        settings.getView().findViewById(R.id.layout_pause_during).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        idle();
        assertEquals(2370, request.requestCode);
        // The answer goes to the host activity, which has to pass it on; a denial leaves both the
        // switch and the preference off.
        host.onRequestPermissionsResult(2370, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(toggle.isChecked());
        assertFalse(RecorderPreference.getPauseDuring(host));

        // With the permission already granted, the same tap turns the setting on with no request.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        settings.getView().findViewById(R.id.layout_pause_during).performClick();
        idle();
        assertTrue(RecorderPreference.getPauseDuring(host));
    }

    @Test
    public void prefixScreenResultIsShownOnTheTab() {
        settings.getView().findViewById(R.id.layout_prefix_file).performClick();
        idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PrefixNameActivity.class.getName(), started.getComponent().getClassName());
        // The prefix screen receives the fragment's timestamp under "value_timer".
        assertEquals(settings.timestamp, started.getStringExtra("value_timer"));

        RecorderPreference.setIsPrefix(host, true);
        // The result goes straight to the fragment; with the prefix preference on, the label
        // becomes the caption, a space and the name, here "Talk".
        settings.onActivityResult(9999, Activity.RESULT_OK, new Intent().putExtra("prefix_name", "Talk"));
        assertEquals(host.getString(R.string.s_tv_prefix) + " Talk", ((TextView) settings.getView().findViewById(R.id.tv_prefix_settings)).getText().toString());
    }

    @Test
    public void locationDialogUpdatesIconAndNoteAndNamesAMissingCard() {
        // A non-empty card path lets the SD card choice take effect.
        RecorderService.pathExtSDCard = "/storage/1234-5678/Recorders";
        settings.OnClickLocation();
        choose(0, R.id.rad_button_sdcard);
        ImageView icon = settings.getView().findViewById(R.id.image_location);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_sd_card_24, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(UtilsFun.noteStorage(host, true), ((TextView) settings.getView().findViewById(R.id.text_note)).getText().toString());

        settings.OnClickLocation();
        choose(0, R.id.rad_button_internal);
        assertEquals(R.drawable.ic_phone_android_24, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // With an empty card path, choosing the SD card shows the insert-card toast instead.
        RecorderService.pathExtSDCard = "";
        settings.OnClickLocation();
        choose(0, R.id.rad_button_sdcard);
        assertEquals(host.getString(R.string.insert_sd_card), ShadowToast.getTextOfLatestToast());
        // The path is static, so it is reset to keep it from reaching other tests in the same
        // process.
        RecorderService.pathExtSDCard = null;
    }
}
