/*
 * Plays one file at a time through a single MediaPlayer. play always releases the previous player
 * before it builds a new one and prepares it asynchronously. The prepared flag is set only in the
 * prepared callback and cleared by stop and reset. It gates every other call, so pause, resume and
 * seek do nothing, and position and duration read 0, until preparation finishes. A failure in
 * setDataSource or during playback releases the player and reports onError.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The recycle bin's inline player: one MediaPlayer that plays a file and reports to its listener.
 */
public class AudioPlayer {
    public interface Listener {
        void onPrepared();

        void onPaused();

        void onResumed();

        void onCompleted();

        void onError();
    }

    public final Context context;
    public final Listener listener;
    /**
     * Null before the first play and after reset.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True from the prepared callback until stop or reset; while it is true, mediaPlayer is
     * non-null.
     */
    public boolean prepared = false;

    public AudioPlayer(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * ctx is not used here; the data source is item.path.
     */
    public void play(Context ctx, RecordItem item) {
        // Releases any earlier player first, so two files never play at once and the old native
        // player is freed.
        reset();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            listener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> listener.onCompleted());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reset();
            listener.onError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener after it.
            return true;
        });
        try {
            mediaPlayer.setDataSource(item.path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            reset();
            listener.onError();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            listener.onPaused();
        }
    }

    public void resume() {
        // The prepared check comes first, so a null mediaPlayer is never reached.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            listener.onResumed();
        }
    }

    public void seekTo(int position) {
        if (prepared) mediaPlayer.seekTo(position);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void stop() {
        if (isPlaying()) mediaPlayer.stop();
        // A stopped MediaPlayer must be prepared again before it can start, so clearing the flag
        // turns resume and seek into no-ops until play is called again.
        prepared = false;
    }

    // Drops the current file; play() starts a fresh one.
    public void reset() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        reset();
    }
}
