/*
 * Tests three settings screens: naming with a prefix, microphone level, and background choice.
 * Each test checks both the UI result and the preference the other screens read. Native graphics
 * mode gives real decoded bitmaps, so the background test can compare actual pixels.
 */
package com.media.bestrecorder.audiorecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.media.bestrecorder.audiorecorder.main.ListFileActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.style.ChangeBgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.RecordFiles;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    @Test
    public void prefixNameNamesTheNextRecording() {
        // The prefix is switched off first, so the assertions depend on the click turning it on.
        RecorderPreference.setIsPrefix(RuntimeEnvironment.getApplication(), false);
        PrefixNameActivity screen = Robolectric.buildActivity(PrefixNameActivity.class,
                new Intent().putExtra("value_timer", "2026_01_01")).setup().get();
        screen.findViewById(R.id.rad_button_prefix).performClick();
        // Clicking the prefix option opens a dialog for entering the name, and OK closes the
        // screen with that name as its result.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_prefix_name)).setText("Meeting");
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Meeting", shadowOf(screen).getResultIntent().getStringExtra("prefix_name"));
        // The next recording path includes "/Meeting_1", which shows the saved prefix is used when
        // new files are named.
        assertTrue(RecordFiles.newRecordFilePath(screen).contains("/Meeting_1"));
    }

    @Test
    public void micLevelIsStoredAsTheRecordingGain() {
        MicroAudjustActivity screen = Robolectric.buildActivity(MicroAudjustActivity.class).setup().get();
        // In manual mode, seek bar progress 6 is stored directly as volume 6. Switching back to
        // auto stores 0.
        screen.findViewById(R.id.rad_button_handle).performClick();
        ((SeekBar) screen.findViewById(R.id.progress_seekbar_micro_audjust)).setProgress(6);
        assertEquals(6, RecorderPreference.getVolume(screen));

        screen.findViewById(R.id.rad_button_auto).performClick();
        assertEquals(0, RecorderPreference.getVolume(screen));
    }

    @Test
    public void chosenBackgroundIsAppliedToEveryScreen() {
        ChangeBgActivity screen = Robolectric.buildActivity(ChangeBgActivity.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.ll_list_bg);
        // The list offers 13 backgrounds. Clicking the child at index 2 stores index 2.
        assertEquals(13, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals(2, RecorderPreference.getIndexBG(screen));

        MicroAudjustActivity other = Robolectric.buildActivity(MicroAudjustActivity.class).setup().get();
        // Idling lets the new screen apply its background before it is read.
        idle();
        Bitmap shown = ((BitmapDrawable) other.findViewById(R.id.root).getBackground()).getBitmap();
        // The top-left pixel of the root background must match bg3, so stored index 2 maps to that
        // drawable on a screen opened later.
        assertEquals(BitmapFactory.decodeResource(other.getResources(), R.drawable.bg3).getPixel(0, 0), shown.getPixel(0, 0));
    }
}
