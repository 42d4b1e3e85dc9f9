package com.media.bestrecorder.audiorecorder.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.media.bestrecorder.audiorecorder.playback.PlayerServiceTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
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
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            File file = new File(app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }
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
        if (screen != null) screen.pause().stop().destroy();
        service.destroy();
        RecorderPreference.setSpeedPlay(app, 1f);
    }

    static void advance(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    PlayerService open(int position) {
        ItemRegistry.items = new ArrayList<>(items);
        Intent intent = new Intent(app, FilePlayActivity.class)
                .putExtra(ListFileActivity.extraFileInfoKey, "list")
                .putExtra(ListFileActivity.extraFileInfoPostKey, position);
        screen = Robolectric.buildActivity(FilePlayActivity.class, intent).setup();
        activity = screen.get();
        SeekBar bar = activity.findViewById(R.id.progress_seekbar);
        // Playing starts on the service's thread before the track change reaches the bar.
        waitFor(() -> activity.playerService != null && activity.playerService.isPlaying()
                && bar.getMax() == 10000);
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
        waitFor(() -> player.getPosition() >= 1500);
    }

    @Test
    public void seekNextPreviousAndStop() {
        PlayerService player = open(0);
        SeekBar bar = activity.findViewById(R.id.progress_seekbar);
        bar.setProgress(6000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> player.getPosition() >= 6000);
        activity.findViewById(R.id.ln_backw_5).performClick();
        waitFor(() -> player.getPosition() < 2000);

        activity.findViewById(R.id.btn_last).performClick();
        playing(player, 1);
        activity.findViewById(R.id.btn_first).performClick();
        playing(player, 0);
        waitFor(() -> player.getPosition() < 1000);

        activity.findViewById(R.id.btn_stop).performClick();
        waitFor(() -> !player.isPlaying());
        assertEquals(0, player.getPosition());
    }

    @Test
    public void theEndOfATrackFollowsAutoNext() {
        RecorderPreference.setAutoNext(app, true);
        RecorderPreference.setAutoRepeat(app, false);
        PlayerService player = open(1);
        advance(10500);
        playing(player, 2);
        advance(10500);
        waitFor(() -> !player.isPlaying());
        assertEquals(items.get(2), player.getCurrentTrack());
    }

}
