/*
 * Stand-in for an outside speed-changing playback engine that no served package provides. It
 * hands the work on to android.media.MediaPlayer, with the speed set through PlaybackParams.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

public class PlayerEngine {
    private final MediaPlayer player = new MediaPlayer();
    private EngineListener listener;
    private EngineCallback callback;
    private float speed = 1f;

    public PlayerEngine(Context context, Object options) {
        player.setOnErrorListener((mp, what, extra) -> listener != null && listener.onEngineError(what, extra));
        player.setOnCompletionListener(mp -> {
            if (callback != null) callback.onEngineEnded();
        });
    }

    public void setListener(EngineListener listener) {
        this.listener = listener;
    }

    public void setCallback(EngineCallback callback) {
        this.callback = callback;
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void start() {
        player.start();
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
    }

    public void pause() {
        player.pause();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying()) player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
    }

    public float getSpeed() {
        return speed;
    }

    public void reset() {
        player.reset();
    }

    public void setDataSource(String path) throws java.io.IOException {
        player.setDataSource(path);
    }

    public void prepare() throws java.io.IOException {
        player.prepare();
    }

    public void release() {
        player.release();
    }
}
