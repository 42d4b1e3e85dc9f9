/*
 * Shows and maintains the player service's foreground media notification. attach must come first,
 * because every other method reads the service. initialize creates the low-importance channel on
 * API 26 and later, then promotes the service to the foreground with the first notification. After
 * that, refreshNotification rebuilds the notification from the service's current track, position
 * and play state. The shown flag is the state these methods share: initialize turns it on and
 * dismissNotification turns it off, and refreshes and dismissals do nothing while it is off.
 * release is the same as dismissing.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;
import com.media.bestrecorder.audiorecorder.playback.PlayerService;

/**
 * Media-style notification with back 10 s, previous, play/pause, next and close. Its buttons send
 * the service's own action intents; tapping it opens the player on the running playlist.
 */
public class PlaybackControllerImpl implements PlaybackController {
    /**
     * The same id serves startForeground, notify and cancel, so a refresh replaces the foreground
     * notification in place instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1201;
    public static final String CHANNEL_ID = "playback";
    public PlayerService service;
    public boolean shown;

    @Override
    public void attach(PlayerService service) {
        this.service = service;
    }

    @Override
    public void initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW);
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the call names the media-playback foreground type; older releases use
            // the two-argument form.
            service.startForeground(NOTIFICATION_ID, build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(NOTIFICATION_ID, build());
        }
        shown = true;
    }

    @Override
    public void refreshNotification() {
        // Nothing happens before initialize or after a dismissal, so a late refresh cannot bring
        // back a notification the service has removed.
        if (shown) {
            NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, build());
        }
    }

    @Override
    public void dismissNotification() {
        // The flag is cleared before the foreground is stopped, so a second call, such as release
        // after a dismissal, returns here and does nothing.
        if (!shown) return;
        shown = false;
        service.stopForeground(true);
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }

    @Override
    public boolean isReady() {
        return shown;
    }

    @Override
    public void release() {
        dismissNotification();
    }

    private Notification build() {
        // The play state is read once so that the ongoing flag and the play/pause icon agree:
        // while playing, the notification cannot be swiped away and shows the pause icon.
        boolean playing = service.isPlaying();
        // A tap on the notification body opens FilePlayActivity with this action; it is an
        // activity intent, so its request code 0 is separate from the service buttons.
        Intent show = new Intent(service, FilePlayActivity.class).setAction("START_ACTION_SHOW");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_58sdp)
                .setContentTitle(service.getTrackTitle())
                .setContentText(service.getTrackPositionText())
                .setContentIntent(PendingIntent.getActivity(service, 0, show, FileUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing)
                .addAction(R.drawable.ic_backward, service.getString(R.string.noti_back_10s), action("com.media.bestrecorder.audiorecorder.pre10s", 1))
                .addAction(R.drawable.ic_previous, service.getString(R.string.noti_previous), action(PlayerService.REWIND, 2))
                .addAction(playing ? R.drawable.ic_pause_58sdp : R.drawable.ic_play_58sdp,
                        service.getString(R.string.noti_play_pause), action(PlayerService.TOGGLEPAUSE, 3))
                .addAction(R.drawable.ic_next, service.getString(R.string.noti_next), action(PlayerService.SKIP, 4))
                .addAction(R.drawable.ic_close_24, service.getString(R.string.noti_close), action(PlayerService.QUITORPAUSE, 5));
        androidx.media.app.NotificationCompat.MediaStyle style =
                new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2, 3);
        MediaSessionCompat session = service.getMediaSession();
        // The session token is attached only when the service has a session.
        if (session != null) style.setMediaSession(session.getSessionToken());
        return builder.setStyle(style).build();
    }

    private PendingIntent action(String action, int requestCode) {
        // Each button has its own action and request code (1 to 5), so the five PendingIntents
        // stay separate and each tap reaches PlayerService with that button's action.
        Intent intent = new Intent(service, PlayerService.class).setAction(action);
        return PendingIntent.getService(service, requestCode, intent, FileUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
