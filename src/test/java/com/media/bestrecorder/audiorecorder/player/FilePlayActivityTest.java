/*
 * Robolectric tests of the player screen, which binds to PlayerService and shows a track page and
 * a playlist page. setUp writes three small files and gives each a 10 s duration for both the
 * MediaPlayer and the metadata retriever shadows. It also makes a bind to PlayerService return the
 * binder of a service created in this process. `show` puts the items into ItemRegistry.items and
 * opens the screen with the "list" key and a position, and `open` also waits until the bound
 * service plays and the seek bar's maximum is 10000. tearDown resets the speed, auto-next and
 * auto-repeat preferences so that they do not carry into later tests.
 */
package com.media.bestrecorder.audiorecorder.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.media.bestrecorder.audiorecorder.playback.PlayerServiceTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.main.ListFileActivity;
import com.media.bestrecorder.audiorecorder.playback.AudioPlayer;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import android.media.AudioManager;
import android.net.Uri;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.media.bestrecorder.audiorecorder.adapter.ListFileArrayAdapterFragment;
import com.media.bestrecorder.audiorecorder.maker.RingtoneEditActivity;
import java.util.List;
import unnamed.FileUtils;
import unnamed.ItemRegistry;
import unnamed.RecordItem;

@RunWith(RobolectricTestRunner.class)
public class FilePlayActivityTest {
    Application app;
    ServiceController<PlayerService> service;
    ArrayList<RecordItem> items = new ArrayList<>();
    ActivityController<FilePlayActivity> screen;
    FilePlayActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The progress loop polls the service on every frame: frames run only as the clock moves,
        // and fewer of them keep the test short.
        ShadowChoreographer.setPaused(true);
        // Each 250 ms of advanced clock gives one frame, so advance(2000) runs eight.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            File file = new File(app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
            // The retriever reports the same 10000 ms the player does.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            RecordItem item = new RecordItem(file.getPath());
            item.name = name;
            items.add(item);
        }
        // The host's part: a bind reaches the service that runs in this process.
        service = Robolectric.buildService(PlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // The screen is null when a test never opened one.
        if (screen != null) screen.pause().stop().destroy();
        service.destroy();
        RecorderPreference.setSpeedPlay(app, 1f);
        RecorderPreference.setAutoNext(app, false);
        RecorderPreference.setAutoRepeat(app, false);
    }

    /**
     * Moving the main looper clock runs the delayed posts and the choreographer frames that come
     * due.
     */
    static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the player on the list, as the Files tab does, at this position. */
    void show(int position) {
        // A copy, so edits that the screen makes to its playlist leave `items` as the tests'
        // reference order.
        ItemRegistry.items = new ArrayList<>(items);
        Intent intent = new Intent(app, FilePlayActivity.class)
                .putExtra(ListFileActivity.extraFileInfoKey, "list")
                .putExtra(ListFileActivity.extraFileInfoPostKey, position);
        screen = Robolectric.buildActivity(FilePlayActivity.class, intent).setup();
        activity = screen.get();
    }

    PlayerService open(int position) {
        show(position);
        SeekBar bar = activity.findViewById(R.id.progress_seekbar);
        // Playing starts on the service's thread before the track change reaches the bar.
        waitFor(() -> activity.playerService != null && activity.playerService.isPlaying()
                && bar.getMax() == 10000);
        // Returns the service the screen bound to, already playing.
        return activity.playerService;
    }

    void playing(PlayerService player, int index) {
        waitFor(() -> items.get(index).equals(player.getCurrentTrack()) && player.isPlaying());
    }

    @Test
    public void openingARecordingPlaysItAndThePositionAdvances() {
        PlayerService player = open(1);
        assertEquals(items.get(1), player.getCurrentTrack());
        advance(2000);
        // After 2 s of clock the position must reach at least 1500 ms.
        waitFor(() -> player.getPosition() >= 1500);
    }

    @Test
    public void seekNextPreviousAndStop() {
        PlayerService player = open(0);
        SeekBar bar = activity.findViewById(R.id.progress_seekbar);
        bar.setProgress(8000);
        // The seek is applied when tracking stops, so the listener is called after the progress is
        // set.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> player.getPosition() >= 8000);
        activity.findViewById(R.id.ln_backw_5).performClick();
        // Going back 5 s from 8000 ms or later gives a position under 5000.
        waitFor(() -> player.getPosition() < 5000);

        // btn_last moves from track 0 to track 1, and btn_first returns to track 0 near its start.
        activity.findViewById(R.id.btn_last).performClick();
        playing(player, 1);
        activity.findViewById(R.id.btn_first).performClick();
        playing(player, 0);
        waitFor(() -> player.getPosition() < 1000);

        activity.findViewById(R.id.btn_stop).performClick();
        waitFor(() -> !player.isPlaying());
        // Stop pauses and rewinds to 0.
        assertEquals(0, player.getPosition());
    }

    @Test
    public void theEndOfATrackFollowsAutoNext() {
        RecorderPreference.setAutoNext(app, true);
        RecorderPreference.setAutoRepeat(app, false);
        PlayerService player = open(1);
        // 10500 ms passes the 10 s end, so auto-next moves from b.mp3 to c.mp3.
        advance(10500);
        playing(player, 2);
        advance(10500);
        waitFor(() -> !player.isPlaying());
        // At the end of the last track playback stops and c.mp3 stays current, as repeat is off.
        assertEquals(items.get(2), player.getCurrentTrack());
    }

    static float speedOf(PlayerService player) {
        // The speed is read from the service's private "mediaPlayer" field.
        return ((AudioPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).getSpeed();
    }

    @Test
    public void theSpeedDialogAppliesAndSavesTheSpeedAndCancelRestoresIt() {
        PlayerService player = open(0);
        activity.findViewById(R.id.btn_speed_control).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.speed_seekbar);
        // Progress 50 stands for 1.0x, and 100 for 1.5x.
        assertEquals(50, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 100, true);
        assertEquals(1.5f, RecorderPreference.getSpeedPlay(app), 0.001f);
        assertEquals(1.5f, speedOf(player), 0.001f);
        assertEquals("1.5x", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
        // Cancel sets both the preference and the player back to 1.0x.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1f, RecorderPreference.getSpeedPlay(app), 0.001f);
        assertEquals(1f, speedOf(player), 0.001f);
    }

    @Test
    public void repeatWithoutAutoNextPlaysTheSameTrackAgain() {
        PlayerService player = open(1);
        activity.findViewById(R.id.btn_repeat).performClick();
        // With auto-next off, repeat makes the end of b.mp3 start it again near position 0.
        assertEquals(app.getString(R.string.repeat_on), ShadowToast.getTextOfLatestToast());
        advance(10500);
        waitFor(() -> player.isPlaying() && player.getPosition() < 2000);
        assertEquals(items.get(1), player.getCurrentTrack());
    }

    /** A row of the playlist page, once a layout has bound it. */
    static View row(RecyclerView list, int position) {
        // Waits until no adapter updates are pending and the row has a bound holder.
        waitFor(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String detailName() {
        return ((TextView) activity.findViewById(R.id.fragment_detail_name)).getText().toString();
    }

    @Test
    public void thePagesShowTheTrackAndThePlaylistPlaysReordersAndRemoves() {
        PlayerService player = open(0);
        assertEquals(app.getString(R.string.file_name_dialog) + ": a.mp3", detailName());
        RecyclerView list = activity.findViewById(R.id.rv_playlist);
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping row 2 plays c.mp3 and updates the detail page's name.
        row(list, 2).performClick();
        playing(player, 2);
        waitFor(() -> detailName().endsWith("c.mp3"));

        // Dragging a row by its handle: the touch helper's callback moves it, here c to the top
        ListFileArrayAdapterFragment adapter = (ListFileArrayAdapterFragment) list.getAdapter();
        // The drag callback is read from the touch helper's private "mCallback" field.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(adapter.itemTouchHelper, "mCallback");
        // Moving row 2 onto row 0 gives c, a, b in both the screen and the service, and c.mp3
        // stays current.
        drag.onMove(list, list.getChildViewHolder(row(list, 2)), list.getChildViewHolder(row(list, 0)));
        List<RecordItem> order = List.of(items.get(2), items.get(0), items.get(1));
        assertEquals(order, activity.getFileList());
        assertEquals(order, player.getPlaylist());
        assertEquals(items.get(2), player.getCurrentTrack());

        // Removing the playing row moves playback to the row after it; the last removal closes
        row(list, 0).findViewById(R.id.btn_remove).performClick();
        // Removing c.mp3 at the top moves playback to a.mp3, now at index 0.
        playing(player, 0);
        assertEquals(List.of(items.get(0), items.get(1)), player.getPlaylist());
        for (int i = 0; i < 2; i++) {
            row(list, 0).findViewById(R.id.btn_remove).performClick();
        }
        // Removing the two rows left empties the list and closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareEditAndDeleteActOnTheCurrentFile() throws Exception {
        PlayerService player = open(1);
        // The static lastClickTime is cleared before the share tap so that it is handled.
        FileUtils.lastClickTime = 0;
        activity.findViewById(R.id.image_upload).performClick();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file
        // as EXTRA_STREAM.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("b.mp3"));

        activity.findViewById(R.id.image_split).performClick();
        // Opening the editor pauses playback.
        waitFor(() -> !player.isPlaying());
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is started for a result with b.mp3's path as its data.
        assertEquals(items.get(1).path, edit.intent.getData().getPath());
        // The editor saves a new file and hands its path back: the player plays that file alone
        File edited = new File(app.getFilesDir(), "b_cut.mp3");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            out.write(new byte[64]);
        }
        // The returned path is read from "result", the extra that the editor fills when it saves.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("result", edited.getPath()));
        waitFor(() -> player.isPlaying() && edited.getPath().equals(player.getCurrentTrack().path));
        // The edited file then becomes the only entry in the playlist.
        assertEquals(1, player.getPlaylistSize());

        // With trash on, deleting moves the file into the trash directory instead of erasing it.
        RecorderPreference.setToggleTrash(app, true);
        activity.findViewById(R.id.image_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("b_cut.mp3", ((TextView) dialog.findViewById(R.id.name_file)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The system's write grant comes back as the activity's result
        activity.onActivityResult(FileUtils.shareRequestCode, Activity.RESULT_OK, null);
        waitFor(() -> activity.isFinishing());
        assertFalse(edited.exists());
        // The trashed file's name ends with the original name.
        assertTrue(new File(FileUtils.getTrashDir()).list()[0].endsWith("b_cut.mp3"));
    }

    @Test
    public void aSecondFingerAloneMovingOverThePagesIsSwallowed() {
        open(0);
        // Pointer 0 goes down at (100, 100); the move then has one pointer, id 1, at (150, 100).
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        MotionEvent.PointerProperties second = new MotionEvent.PointerProperties();
        second.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 150;
        at.y = 100;
        MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{second}, new MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.viewPager.onInterceptTouchEvent(down);
        // The pager must not intercept a move made only by a second finger.
        assertFalse(activity.viewPager.onInterceptTouchEvent(move));
    }

    @Test
    public void aMissingFileOrARefusedAudioFocusShowsThePlayError() {
        // The first item names a file that does not exist.
        items.set(0, new RecordItem(new File(app.getFilesDir(), "gone.mp3").getPath()));
        show(0);
        waitFor(() -> app.getString(R.string.play_error).equals(ShadowToast.getTextOfLatestToast()));
        // A failed start shows the play error and leaves no bound service on the screen.
        assertEquals(null, activity.playerService);
        screen.pause().stop().destroy();

        ShadowToast.reset();
        // The next audio focus request is refused, so the service binds but does not play.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        show(1);
        waitFor(() -> app.getString(R.string.play_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.playerService.isPlaying());
    }
}
