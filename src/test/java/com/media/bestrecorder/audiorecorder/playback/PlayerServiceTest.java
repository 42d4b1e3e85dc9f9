/*
 * Robolectric tests of the playback service, built directly with a ServiceController and driven
 * through start-command intents, media-key broadcasts, its handler and its foreground
 * notification. setUp writes three small files, hands them to the service with the second as the
 * current track and waits until it plays. The MediaPlayer shadow reports 10 s for each file.
 * `waitFor` is public and static because the player screen test uses it too. tearDown destroys the
 * service only if the test has not already done so.
 */
package com.media.bestrecorder.audiorecorder.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import unnamed.RecordItem;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    Application app;
    ServiceController<PlayerService> controller;
    PlayerService service;
    ArrayList<RecordItem> items = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each source reports a 10000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            File file = new File(app.getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The files only have to exist; the duration comes from the shadow.
                out.write(new byte[64]);
            }
            RecordItem item = new RecordItem(file.getPath());
            item.name = name;
            items.add(item);
        }
        controller = Robolectric.buildService(PlayerService.class).create();
        service = controller.get();
        // The service's current track is b.mp3.
        service.setPlaylist(items, items.get(1), 2);
        service.requestTrackUpdate();
        // Every test starts with b.mp3 playing.
        waitFor(() -> service.isPlaying());
    }

    @After
    public void tearDown() {
        // Some tests already destroy the service, and it must not be destroyed twice.
        if (!service.isDestroyed()) controller.destroy();
    }

    /** Waits up to 5 s, the main looper's clock moving along with the wall clock. */
    public static void waitFor(BooleanSupplier condition) {
        // Each of up to 500 rounds moves the looper clock 10 ms and sleeps 10 ms, so both delayed
        // posts and other threads progress, about 5 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    void command(String action) {
        // Delivers the intent as a start command with flags 0 and start id 1.
        controller.withIntent(new Intent(app, PlayerService.class).setAction(action)).startCommand(0, 1);
    }

    /** Sends the system's key broadcast, which has no "state" extra, and hands the intent the
     * receiver started to the service, as the system would. */
    void press(int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        KeyEvent.ACTION_DOWN, keyCode, 0));
        // The receiver is called directly; the 500 ms idle lets anything it posts with a delay run
        // before the intent it started is read.
        new MediaButtonIntentReceiver().onReceive(app, button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent started = shadowOf(app).getNextStartedService();
        // Each key tested must lead the receiver to start the service.
        assertNotNull(started);
        controller.withIntent(started).startCommand(0, 1);
    }

    void playing(int index) {
        waitFor(() -> items.get(index).equals(service.getCurrentTrack()) && service.isPlaying());
    }

    @Test
    public void intentCommandsDriveThePlayer() {
        command(PlayerService.PAUSE);
        waitFor(() -> !service.isPlaying());
        command(PlayerService.PLAY);
        playing(1);
        command(PlayerService.TOGGLEPAUSE);
        waitFor(() -> !service.isPlaying());
        // From b.mp3, SKIP moves to c.mp3 and REWIND back to b.mp3.
        command(PlayerService.SKIP);
        playing(2);
        command(PlayerService.REWIND);
        playing(1);
        command(PlayerService.STOP);
        // STOP ends with the service stopping itself.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mediaButtonsDriveThePlayer() {
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        waitFor(() -> !service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        playing(1);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> !service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        playing(2);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        playing(1);
        // HEADSETHOOK toggles, so while playing it pauses.
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> !service.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stoppingWaitsForTheWorkRunningOnThePlayersThreadBeforeReleasingThePlayer() throws Exception {
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        int[] duration = new int[1];
        // The task runs on the service's own handler thread and sleeps 200 ms, during which the
        // service is destroyed.
        service.postToHandler(() -> {
            running.countDown();
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            duration[0] = service.getDuration();
            done.countDown();
        });
        running.await();
        controller.destroy();
        done.await();
        // The task must still read the shadow's 10000 ms duration, so destroy has to wait for it
        // before releasing the player.
        assertEquals(10000, duration[0]);
    }

    @Test
    public void theNotificationKeepsTheServiceInFrontAndItsCloseStopsIt() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification has five actions; the fifth carries QUITORPAUSE, and tapping the body
        // sends "START_ACTION_SHOW".
        assertEquals(5, notification.actions.length);
        Intent close = shadowOf(notification.actions[4].actionIntent).getSavedIntent();
        assertEquals(PlayerService.QUITORPAUSE, close.getAction());
        assertEquals("START_ACTION_SHOW", shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // QUITORPAUSE sent while playing stops the service and leaves its controller not ready.
        command(close.getAction());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(service.isControllerReady());
    }
}
