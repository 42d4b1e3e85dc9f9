/*
 * Tests the recordings list fragment, hosted in a plain AppCompatActivity. Setup resets the file
 * manager singleton and points the save path at a "rec" folder. It writes three files with chosen
 * sizes, times and durations, and sets date-descending sort with the bin on. Tests use the real
 * views, read the adapter items, and inspect the intents the host was asked to start. Grant
 * results are sent through EventBus as ActivityResultEvent. The static idle() and recording()
 * helpers are also used by other test classes.
 */
package com.media.bestrecorder.audiorecorder.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultEvent;
import unnamed.AudioFileManager;
import unnamed.FileUtils;
import unnamed.ItemRegistry;
import unnamed.RecordItem;

@RunWith(RobolectricTestRunner.class)
public class ListFileActivityTest {
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity host;
    private ListFileActivity list;
    private File folder;

    // Three recordings: "beta" is the oldest and largest, "alpha" the newest, "gamma" the smallest.
    @Before
    public void showFilesTab() throws IOException {
        // The singleton is cleared so each test builds a fresh instance over its own files.
        AudioFileManager.instance = null;
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host = controller.get();
        RecorderPreference.setChangSavePath(host, new File(Environment.getExternalStorageDirectory(), "rec").getPath());
        folder = new File(RecorderPreference.getChangSavePath(host));
        // By date, descending, the order is alpha, gamma, beta. By size the files are 9000, 5000
        // and 2000 bytes.
        recording(folder, "beta.mp3", 9000, 1_700_000_000_000L, 65_000);
        recording(folder, "alpha.mp3", 5000, 1_700_000_200_000L, 5_000);
        recording(folder, "gamma.wav", 2000, 1_700_000_100_000L, 3_725_000);
        RecorderPreference.setSortType(host, RecorderPreference.SORT_TYPE_DATE);
        RecorderPreference.setSortAscending(host, false);
        RecorderPreference.setToggleTrash(host, true);
        list = ListFileActivity.newInstance();
        // commitNow attaches the fragment and builds its view at once, so findViewById works
        // straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        idle();
    }

    // The list unregisters from the event bus, which outlives a test.
    @After
    public void closeFilesTab() {
        // Running the host through pause, stop and destroy takes the fragment through its teardown
        // too.
        controller.pause().stop().destroy();
    }

    /**
     * Writes a zero-filled file, sets its modification time and gives the shadow metadata
     * retriever its duration in milliseconds as a string. Returns the file.
     */
    static File recording(File dir, String name, int bytes, long modified, int durationMs) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /** Lets the main looper and the app's background work run for about 0.3 s of wall time. */
    public static void idle() {
        // Thirty rounds with a 10 ms sleep each: every round drains the main looper, so work
        // posted from background threads during the sleep still runs. An interrupt just ends that
        // sleep early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's item list directly, so it shows the current filter and sort even for
        // rows that are not laid out.
        for (RecordItem item : list.fileAdapter.items) names.add(item.name);
        return names;
    }

    private View row(int position) {
        RecyclerView recycler = list.getView().findViewById(R.id.listview_file);
        // The recycler is measured and laid out at 720x1280 by hand, so view holders exist for the
        // rows that fit in that box.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void check(int... positions) {
        for (int position : positions) {
            row(position).findViewById(R.id.checkbox).performClick();
        }
    }

    private void click(int id) {
        list.getView().findViewById(id).performClick();
        idle();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachRecordingWithDateSizeAndDuration() {
        assertEquals(List.of("alpha.mp3", "gamma.wav", "beta.mp3"), names());
        assertEquals("(3)", text(list.getView(), R.id.total_files));
        View beta = row(2);
        idle();
        assertEquals("beta.mp3", text(beta, R.id.tv_file_name));
        assertTrue(text(beta, R.id.tv_time).startsWith("2023-11-1"));
        // 9000 bytes / 1024 = 8.79, shown as "8.8 KB". 65 000 ms shows as "01:05". 3 725 000 ms is
        // 1 h 2 min 5 s, shown with hours as "01:02:05".
        assertEquals("8.8 KB", text(beta, R.id.tv_total_time));
        assertEquals("01:05", text(row(2), R.id.iv_duration));
        assertEquals("01:02:05", text(row(1), R.id.iv_duration));
    }

    @Test
    public void searchAndEachSortOrder() {
        ((EditText) list.getView().findViewById(R.id.edt_seach)).setText("ET");
        idle();
        assertEquals(List.of("beta.mp3"), names());
        click(R.id.image_search);
        assertEquals(3, names().size());

        // Name sort keeps the descending direction, and the ascending toggle reverses it. Clicking
        // size while it is already selected flips it from ascending (2000, 5000, 9000) to
        // descending. Date then keeps that descending direction.
        click(R.id.layout_sort_by_name);
        assertEquals(List.of("gamma.wav", "beta.mp3", "alpha.mp3"), names());
        click(R.id.layout_sort_ascending);
        assertEquals(List.of("alpha.mp3", "beta.mp3", "gamma.wav"), names());
        click(R.id.layout_sort_by_size);
        assertEquals(List.of("gamma.wav", "alpha.mp3", "beta.mp3"), names());
        assertTrue(list.getView().findViewById(R.id.image_sort_by_size).isSelected());
        click(R.id.layout_sort_by_size);
        assertEquals(List.of("beta.mp3", "alpha.mp3", "gamma.wav"), names());
        click(R.id.layout_sort_by_date);
        assertEquals(List.of("alpha.mp3", "gamma.wav", "beta.mp3"), names());
        click(R.id.layout_sort_ascending);
        assertEquals(List.of("beta.mp3", "gamma.wav", "alpha.mp3"), names());
    }

    @Test
    public void shareSendsTheCheckedFilesAsContentUris() {
        // Rows 0 and 2 are alpha and beta, and the control bar counts 2.
        check(0, 2);
        assertEquals("2", text(list.getView(), R.id.ctrl_tv_count));
        click(R.id.ctrl_share);
        // The started activity is a chooser that wraps the ACTION_SEND_MULTIPLE intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Files are shared as content URIs from the app's provider authority, in list order, so
        // the second one is beta.
        assertEquals("content", uris.get(0).getScheme());
        assertEquals("com.media.bestrecorder.audiorecorder.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(1).getPath().endsWith("beta.mp3"));
    }

    private void deleteChecked() {
        // Row 1 is gamma under the default date-descending order.
        check(1);
        click(R.id.ctrl_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        // The system grant asked for on Android 11+ comes back through the host activity.
        EventBus.getDefault().post(new ActivityResultEvent(FileUtils.trashRequestCode, Activity.RESULT_OK, null));
        // Both results are posted because this helper is shared by the bin-on and bin-off tests.
        EventBus.getDefault().post(new ActivityResultEvent(1006, Activity.RESULT_OK, null));
        idle();
    }

    @Test
    public void deleteMovesTheCheckedFileToTheBin() throws IOException {
        deleteChecked();
        assertFalse(new File(folder, "gamma.wav").exists());
        String[] trash = new File(FileUtils.getTrashDir()).list();
        assertEquals(1, trash.length);
        // The trashed copy keeps the original name after an added prefix ending in "_".
        assertTrue(trash[0].endsWith("_gamma.wav"));
        assertEquals(List.of("alpha.mp3", "beta.mp3"), names());

        // A new recording under the freed name shows its own duration, not the old file's.
        recording(folder, "gamma.wav", 2000, 1_700_000_300_000L, 5_000);
        // The new file is the newest, at 300 000, so it sorts to row 0. It has to show 5 000 ms as
        // "00:05", not the deleted file's 3 725 000 ms.
        AudioFileManager.getInstance(host).loadAudio();
        idle();
        // Laying out the row first lets its duration load during the idle, and the row is then
        // looked up again.
        row(0);
        idle();
        assertEquals("00:05", text(row(0), R.id.iv_duration));
    }

    @Test
    public void deleteWithTheBinOffRemovesTheFile() {
        RecorderPreference.setToggleTrash(host, false);
        deleteChecked();
        assertFalse(new File(folder, "gamma.wav").exists());
        File[] trash = new File(FileUtils.getTrashDir()).listFiles();
        // With the bin off, the trash folder is either missing (listFiles returns null) or empty.
        assertTrue(trash == null || trash.length == 0);
        assertEquals(2, names().size());
    }

    @Test
    public void playCheckedOpensThePlayerOnExactlyTheCheckedItems() {
        // Checking rows 0 and 2 must place exactly alpha and beta, in order, in
        // ItemRegistry.items, with start position 0.
        check(0, 2);
        click(R.id.ctrl_play);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FilePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(ListFileActivity.extraFileInfoPostKey, -1));
        assertEquals(List.of(new RecordItem(new File(folder, "alpha.mp3").getPath()),
                new RecordItem(new File(folder, "beta.mp3").getPath())), ItemRegistry.items);
    }

    @Test
    public void editOpensTheRingtoneEditorOnTheCheckedFile() {
        check(1);
        // The edit button shows when exactly one file, here gamma, is checked. The editor receives
        // that file's path as the intent data.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.btn_edit).getVisibility());
        click(R.id.btn_edit);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RingtoneEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(folder, "gamma.wav").getPath(), intent.getData().getPath());
    }

    @Test
    public void renameRenamesTheFileOnDisk() {
        check(2);
        click(R.id.btn_rename);
        // The write grant is posted before the rename dialog is read. The dialog shows the name
        // without its extension, and the ".mp3" extension is kept, so "delta" becomes delta.mp3.
        EventBus.getDefault().post(new ActivityResultEvent(FileUtils.writeRequestCode, Activity.RESULT_OK, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_file_name);
        assertEquals("beta", name.getText().toString());
        name.setText("delta");
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertFalse(new File(folder, "beta.mp3").exists());
        assertTrue(new File(folder, "delta.mp3").exists());
        assertTrue(names().contains("delta.mp3"));
    }
}
