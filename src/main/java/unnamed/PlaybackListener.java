package unnamed;

import android.media.MediaPlayer;

/**
 * Callbacks of the editor's player (PlayerManager) to the screen that drives it.
 */
public interface PlaybackListener {
    void onPlaybackProgress(int position);

    void onPlaybackStopped();

    void onPlaybackIdle();

    void start();

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);
}
