package unnamed;

import com.media.bestrecorder.audiorecorder.playback.PlayerService;

/**
 * The player service's media notification, which also keeps the service in the foreground.
 */
public interface PlaybackController {
    void attach(PlayerService service);

    void initialize();

    void refreshNotification();

    void dismissNotification();

    boolean isReady();

    void release();
}
