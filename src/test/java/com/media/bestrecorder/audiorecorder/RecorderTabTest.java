/*
 * Robolectric tests that drive the recorder tab from the app's launcher intent through a host
 * object, Start. Start opens and settles activities, finds views by id name, waits a given number
 * of seconds and reads saved files back. A fake microphone feeds a sine tone at the recorder's
 * real-time rate and counts two things: samples read while RecorderService's state is STATE_START,
 * and all samples read. This lets each test compare a saved file's duration with the audio
 * actually captured. setUp stores a known recorder configuration and mocked storage before each
 * test; tearDown destroys the activities from the top down and stops the service.
 */
package com.media.bestrecorder.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.media.bestrecorder.audiorecorder.activity.InfoActivity;
import com.media.bestrecorder.audiorecorder.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;

import unnamed.PermissionSettings;

/** The Recorder tab from the start: record MP3 and WAV, pause, rename, permission, info screen. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTabTest {
    final Start host = new Start();
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A cleared first-run flag keeps the permission screen from opening over the tab.
        PermissionSettings.setPermissionFlag(app, false);
        // The defaults are MP3 at 44100 Hz, no name prefix, the rename dialog on and no pausing
        // during calls; tests change these before open where they need to.
        RecorderPreference.setIsWav(app, false);
        RecorderPreference.setSampleRate(app, 44100);
        RecorderPreference.setIsPrefix(app, false);
        RecorderPreference.setAskForNewName(app, true);
        RecorderPreference.setPauseDuring(app, false);
        // The state is static and the fake microphone's counters read it, so every test starts
        // stopped.
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;
        feedMicrophone();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,048,576 total, free and available blocks, which leaves plenty of room for
        // the short recordings made here.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
    }

    /** Samples the microphone gave while recording, and in all. */
    static long recordedSamples, readSamples;

    /** A tone that a recorder gets as fast as it reads, up to what a real microphone has captured by now. */
    static void feedMicrophone() {
        recordedSamples = readSamples = 0;
        // Each AudioRecord gets its own source, so the start time and sample count begin again for
        // every recording.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long start;
            long samples;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The clock starts at the first read.
                start = start == 0 ? System.nanoTime() : start;
                // Samples read while paused or stopped count only in readSamples, so the
                // difference between the two counters is audio left out of the file.
                recordedSamples += RecorderService.AUDIO_RECORD_STATE == RecorderService.STATE_START ? size : 0;
                readSamples += size;
                for (int i = 0; i < size; i++) {
                    // Half-scale amplitude, advancing 0.06 radians per sample.
                    data[offset + i] = (short) (16384 * Math.sin(samples++ * 0.06));
                }
                try {
                    // Sleeps until real time catches up with the samples handed out: after 44100
                    // samples at 44100 Hz it waits until one second past the first read, so a read
                    // never delivers audio ahead of a real microphone.
                    Thread.sleep(Math.max(0, (start + samples * 1000_000_000L / record.getSampleRate() - System.nanoTime()) / 1000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    static long ms(long samples) {
        // 44100 samples give 1000 ms and 22050 give 500 ms, using the rate set in setUp.
        return samples * 1000 / 44100;
    }

    void open(String... granted) throws Exception {
        shadowOf(app).grantPermissions(granted);
        // Launches the activity that the launcher intent names, as a tap on the app icon would.
        host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        host.settle();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle(); // resets the click debouncer for the next test
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;
        // The top activity goes first, so each activity is destroyed before the ones beneath it.
        for (int i = host.activities.size() - 1; i >= 0; i--) {
            host.activities.get(i).pause().stop().destroy();
        }
        // Stops the recorder service so that the next test starts with none running.
        host.stopService(RecorderService.class.getName());
    }

    Activity top() {
        return host.activities.get(host.activities.size() - 1).get();
    }

    File record(double seconds) throws Exception {
        // The same button starts the recording and, in stop(), ends it.
        host.find("btn_record_start").performClick();
        host.waitSeconds(seconds);
        return stop();
    }

    /** Stops the recording with the record button: the file it saved. */
    File stop() throws Exception {
        host.find("btn_record_start").performClick();
        // 0.6 s lets the recording finish writing before its path is read.
        host.waitSeconds(0.6);
        return new File(RecorderService.getFilePath());
    }

    @Test
    public void recordMp3GivesMp3FramesOfTheRecordedLength() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        File file = record(2);
        byte[] data = Files.readAllBytes(file.toPath());
        assertTrue(file.getName().endsWith(".mp3"));
        // The first 11 bits of an MPEG audio frame header are all ones; the mask keeps those bits
        // of the second byte.
        assertEquals(0xFFE0, ((data[0] & 0xFF) << 8 | data[1] & 0xE0));
        // The file's duration must be within 300 ms of the audio captured while recording.
        assertEquals(ms(recordedSamples), Start.durationMs(file.getPath()), 300);
    }

    @Test
    public void pauseLeavesThePausedTimeOut() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        // The pause button blinks for as long as the pause lasts: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
        host.find("btn_record_start").performClick();
        host.waitSeconds(1);
        host.find("btn_pause_record").performClick();
        assertEquals(RecorderService.STATE_PAUSE, RecorderService.AUDIO_RECORD_STATE);
        // The recording stays paused for 1.5 s.
        host.waitSeconds(1.5);
        host.find("btn_pause_record").performClick();
        host.waitSeconds(1);
        File file = stop();
        assertEquals(ms(recordedSamples), Start.durationMs(file.getPath()), 300);
        // More than 700 ms of samples were read outside STATE_START, including the pause, and none
        // of them count toward the file's duration.
        assertTrue(ms(readSamples - recordedSamples) > 700);
    }

    @Test
    public void callPausesAndResumesTheRecordingWhenTheSettingIsOn() throws Exception {
        RecorderPreference.setPauseDuring(app, true);
        open(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ShadowChoreographer.setPaused(true);
        host.find("btn_record_start").performClick();
        host.waitSeconds(1);
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        // With the setting on, an off-hook call pauses the recording and idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(RecorderService.STATE_PAUSE, RecorderService.AUDIO_RECORD_STATE);
        host.waitSeconds(1);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(RecorderService.STATE_START, RecorderService.AUDIO_RECORD_STATE);
        host.waitSeconds(0.5);
        File file = stop();
        assertEquals(ms(recordedSamples), Start.durationMs(file.getPath()), 300);
        assertTrue(ms(readSamples - recordedSamples) > 700);
    }

    @Test
    public void recordWavGivesRiffHeaderWithFinalSizesAndKeepsTheTabOnResume() throws Exception {
        RecorderPreference.setIsWav(app, true);
        open(Manifest.permission.RECORD_AUDIO);
        host.find("btn_record_start").performClick();
        host.waitSeconds(2.5);
        assertNotEquals("00:00", ((TextView) host.find("tv_elapse_time")).getText().toString());
        // activities.get(0) is the first activity launched; pausing and resuming it must not reset
        // the running timer.
        ActivityController<? extends Activity> nav = host.activities.get(0);
        nav.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotEquals("00:00", ((TextView) host.find("tv_elapse_time")).getText().toString());
        host.waitSeconds(0.5);
        host.find("btn_record_start").performClick();
        host.waitSeconds(0.6);
        File file = new File(RecorderService.getFilePath());
        byte[] d = Files.readAllBytes(file.toPath());
        assertTrue(file.getName().endsWith(".wav"));
        assertEquals("RIFF", new String(d, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(d, 8, 4, "US-ASCII"));
        // The sizes must be final: the RIFF size is the file length minus 8 and the data size is
        // the length minus 44, as they stand after the last sample.
        assertEquals(d.length - 8, Start.le32(d, 4));
        assertEquals(d.length - 44, Start.le32(d, 40));
        // The byte rate at offset 28 is 88200: 44100 Hz times 2 bytes per frame.
        assertEquals(44100 * 2, Start.le32(d, 28));
        // The tolerance is tighter than in the MP3 checks, as the WAV data is the captured PCM
        // itself.
        assertEquals(ms(recordedSamples), Start.durationMs(file.getPath()), 60);
    }

    @Test
    public void renameDialogRenamesTheRecordingNamedByDate() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        File file = record(1.5);
        // The default name is a four-digit group and five two-digit groups joined by underscores,
        // with an optional numeric suffix, then .mp3.
        assertTrue(file.getName().matches("\\d{4}(_\\d\\d){5}(_\\d+)?\\.mp3"));
        ((TextView) host.find("edt_file_name")).setText("meeting");
        // Unticking the ask box turns the rename dialog off for later recordings, which the last
        // assertion checks.
        host.find("check_box_ask").performClick();
        host.find("btn_ok").performClick();
        host.waitSeconds(0.5);
        File renamed = new File(file.getParent(), "meeting.mp3");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        // The service's current path follows the rename.
        assertEquals(renamed.getPath(), RecorderService.getFilePath());
        assertFalse(RecorderPreference.getAskForNewName(app));
    }

    @Test
    public void deniedPermissionShowsTheExplanationThenAppSettings() throws Exception {
        // No permission is granted, so tapping record requests it.
        open();
        host.find("btn_record_start").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        assertEquals(2369, request.requestCode);
        top().onRequestPermissionsResult(2369, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        host.find("btn_ok").performClick();
        Intent settings = shadowOf(top()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void remainingTimeIsCountedFromFreeSpace() throws Exception {
        // 20000 total blocks with 12800 free and available; the tab derives the remaining time
        // from this, and the text shown contains "(~ 53 ".
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 20000, 12800, 12800);
        open(Manifest.permission.RECORD_AUDIO);
        assertTrue(((TextView) host.find("record_remain")).getText().toString().contains("(~ 53 "));
    }

    /** Clicks once the click debouncer is reset, and gives the activity the click started. */
    Intent clickStarts(Activity activity, String id) {
        shadowOf(Looper.getMainLooper()).idle();
        host.find(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoScreenOpensItsActions() throws Exception {
        open(Manifest.permission.RECORD_AUDIO);
        host.find("image_info").performClick();
        host.settle();
        Activity info = top();
        assertTrue(info instanceof InfoActivity);
        assertEquals("Version 1.0", ((TextView) host.find("app_info_content")).getText().toString());
        // find returns null when no view has that id, so there is no remove-ads entry.
        assertEquals(null, host.find("layout_remove_ads"));
        // Share and feedback go through chooser intents that wrap the real ACTION_SEND and mailto
        // intents in EXTRA_INTENT.
        Intent share = clickStarts(info, "layout_share_app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Intent.ACTION_VIEW, clickStarts(info, "layout_privacy_policy").getAction());
        Intent mail = clickStarts(info, "view_feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(PermissionActivity.class.getName(),
                clickStarts(info, "layout_permission").getComponent().getClassName());
        // Close finishes the info screen.
        clickStarts(info, "image_close");
        assertTrue(info.isFinishing());
    }
}
