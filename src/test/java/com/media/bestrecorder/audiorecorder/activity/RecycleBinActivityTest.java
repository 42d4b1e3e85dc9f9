/*
 * Tests the recycle bin screen under Robolectric. Setup writes two 2000-byte files into the trash
 * directory with different modification times, gives each a 60-second duration in the shadow media
 * player, turns the trash preference on, then starts the activity and idles. Tests drive the
 * screen through its views: a row click and the play/pause button for playback, and row menu
 * dialogs and the clear-all button for restore and delete. The system grant that these actions
 * wait for is supplied by calling onActivityResult directly. Frames are paused in setup and
 * resumed after each test.
 */
package com.media.bestrecorder.audiorecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.media.bestrecorder.audiorecorder.main.ListFileActivityTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinActivityTest {
    private File trash;
    private RecycleBinActivity bin;

    @Before
    public void openBin() throws IOException {
        trash = new File(FileUtils.getTrashDir());
        // Frames follow the test's clock, so the seek bar's per-frame updater cannot run playback to
        // its end while the looper idles.
        ShadowChoreographer.setPaused(true);
        // The music folder is created up front because the restore test expects the restored file
        // to appear in it.
        new File(FileUtils.getMusicDirPath()).mkdirs();
        trashed("trash_100_old.mp3", 1_700_000_000_000L);
        // This file is newer by 100 000 ms, so the bin lists it first. Its row shows "new.mp3",
        // with the "trash_200_" part dropped.
        trashed("trash_200_new.mp3", 1_700_000_100_000L);
        // The preference is set before the activity is built, so the screen reads it at startup.
        RecorderPreference.setToggleTrash(RuntimeEnvironment.getApplication(), true);
        bin = Robolectric.buildActivity(RecycleBinActivity.class).setup().get();
        idle();
    }

    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Writes a 2000-byte file of zeros into the trash folder and stamps its modification time,
     * which decides the row order.
     */
    private void trashed(String name, long modified) throws IOException {
        trash.mkdirs();
        File file = new File(trash, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2000]);
        }
        file.setLastModified(modified);
        // MediaInfo(60_000, 0) means a 60 000 ms duration and no preparation delay. That duration
        // is the "01:00" the playback test reads.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }


    /**
     * Advances the main looper clock by 50 ms so pending layout passes run before the holder is
     * looked up. If that position has no laid-out holder, the lookup returns null and the call
     * throws.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView recycler = bin.findViewById(R.id.list_trash);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    // Opens the row's menu, picks an entry and confirms it.
    private void menu(int position, int entry) {
        row(position).findViewById(R.id.btn_more).performClick();
        // The entry click opens a second dialog, so the next lookup fetches the newer one to reach
        // its OK button.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * Returns the resource id the play/pause drawable was built from, so the icon can be compared
     * with R.drawable ids.
     */
    private int icon() {
        return shadowOf(((ImageView) bin.findViewById(R.id.iv_control_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private SeekBar seekBar() {
        return bin.findViewById(R.id.progress_seekbar);
    }

    private String title() {
        return ((TextView) bin.findViewById(R.id.total_files)).getText().toString();
    }

    @Test
    public void binListsTheTrashAndPlaysPausesAndResumes() {
        // The title ends with the number of trashed files in brackets.
        assertTrue(title().endsWith("[2]"));
        assertEquals("new.mp3", ((TextView) row(0).findViewById(R.id.tv_file_name)).getText().toString());
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, bin.findViewById(R.id.layout_control).getVisibility());
        assertEquals(R.drawable.ic_pause_24, icon());
        assertEquals("01:00", ((TextView) bin.findViewById(R.id.duration_time)).getText().toString());

        // After 400 ms of playback and then a pause, the progress must be at least 300. This
        // leaves 100 ms of slack for timing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        bin.findViewById(R.id.iv_control_play_pause).performClick();
        assertEquals(R.drawable.ic_play_24, icon());
        // The progress read after 100 ms in the paused state becomes the baseline for the resume
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int paused = seekBar().getProgress();
        assertTrue(paused >= 300);
        bin.findViewById(R.id.iv_control_play_pause).performClick();
        assertEquals(R.drawable.ic_pause_24, icon());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Resuming must add at least 300 more during the next 400 ms of looper time.
        assertTrue(seekBar().getProgress() >= paused + 300);
    }

    @Test
    public void restorePutsTheFileBackAndAFailedOneKeepsItsRow() {
        menu(0, R.id.ln_restore);
        // Restore waits for the write-permission result, which the test grants by calling
        // onActivityResult directly.
        bin.onActivityResult(FileUtils.writeRequestCode, Activity.RESULT_OK, null);
        idle();
        assertTrue(new File(FileUtils.getMusicDirPath(), "new.mp3").exists());
        assertFalse(new File(trash, "trash_200_new.mp3").exists());
        assertTrue(title().endsWith("[1]"));

        // The remaining file is removed from disk so that its restore fails. Its row must stay, so
        // the count remains [1].
        new File(trash, "trash_100_old.mp3").delete();
        menu(0, R.id.ln_restore);
        bin.onActivityResult(FileUtils.writeRequestCode, Activity.RESULT_OK, null);
        idle();
        assertTrue(title().endsWith("[1]"));
    }

    @Test
    public void deleteOneThenClearAllRemovesTheFiles() throws InterruptedException {
        menu(0, R.id.ln_delete);
        // Deletion goes ahead once a result with request code 1006 arrives.
        bin.onActivityResult(1006, Activity.RESULT_OK, null);
        idle();
        assertTrue(title().endsWith("[1]"));

        bin.findViewById(R.id.btn_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        bin.onActivityResult(1006, Activity.RESULT_OK, null);
        // This waits 200 ms of wall time rather than idling the looper before the count and the
        // disk are checked.
        Thread.sleep(200);
        assertTrue(title().endsWith("[0]"));
        assertFalse(new File(trash, "trash_100_old.mp3").exists());
    }
}
