/*
 * Wraps an Android MediaPlayer to preview an edited clip, where EditorState sets the section
 * startMs..endMs and a mode saying how that section is played. checkFile must run first to create
 * the player. A seek made through seekToStart sets seekPending, so onSeekComplete calls start(),
 * which schedules a TickHandler that calls updateProgress about every 100 ms while a player
 * exists. updateProgress applies the mode rules during a preview and reports positions mapped by
 * toDisplayPosition, and progressToPosition maps a display position back. release() stops and
 * drops both player and listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

public class PlayerManager implements android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnPreparedListener,
        android.media.MediaPlayer.OnSeekCompleteListener,
        android.media.MediaPlayer.OnInfoListener {

    public final Context context;

    // mode 0: stop at endMs, mode 1: skip startMs..endMs, mode 2: loop back to startMs after endMs
    public final EditorState settings;

    /**
     * Holds the player weakly so queued messages do not keep it reachable; each message refreshes
     * progress and posts the next one 100 ms later while the player still has a MediaPlayer.
     */
    public static class TickHandler extends Handler {
        public final WeakReference<PlayerManager> playerRef;

        public TickHandler(PlayerManager player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            final long UPDATE_RATE_IN_MILLISECONDS = 100;

            PlayerManager player = playerRef.get();
            if (player != null) {
                if (player.mediaPlayer != null) {
                    player.updateProgress();
                    // Removing first leaves a single pending tick even when scheduleTick has
                    // posted one too.
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, UPDATE_RATE_IN_MILLISECONDS);
                }
            }
        }
    }

    public final TickHandler handler;

    /**
     * Null before checkFile succeeds, after a failed create and after release(); the methods that
     * use it test for null first.
     */
    public MediaPlayer mediaPlayer;

    /**
     * pause, start and the checkFile error path call it directly, so it must be set while they
     * run.
     */
    public PlaybackListener listener;

    /**
     * Set by seekToStart and cleared by onSeekComplete, which then starts playback; plain seekTo
     * leaves it as it is.
     */
    public boolean seekPending = false;

    // In loop mode: the current position lies before endMs, so playback jumps back once it passes it.
    public boolean looping = false;

    /**
     * Set by onCompletion in mode 2 during the first pass, so the next tick does the jump back.
     */
    public boolean loopPending = false;

    // Set by the editor together with settings.preview: the section (preview) is being played.
    public boolean playSection = false;

    public final void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }

        int newPosition = mediaPlayer.getCurrentPosition();

        // Outside a preview no mode rule applies and nothing is reported.
        if (settings.preview) {
            // With startMs 2000 and endMs 5000, position 5000 pauses, which also cancels the
            // ticks.
            if (settings.mode == 0 && newPosition >= settings.endMs) {
                pause();
            }

            // Same range: position 3000 jumps to 5000, so the section is never heard.
            if (settings.mode == 1 && newPosition >= settings.startMs && newPosition < settings.endMs) {
                seekTo(settings.endMs);
            }

            if (settings.mode == 2) {
                // Jumps back once the first pass reaches endMs or the file ends during it;
                // clearing looping makes later positions display as past endMs.
                if (loopPending || (looping && newPosition >= settings.endMs)) {
                    looping = false;
                    loopPending = false;
                    // seekToStart sets seekPending, so playback resumes at startMs once the seek
                    // completes; returning skips a report from the old position.
                    seekToStart(settings.startMs);

                    return;
                }
            }

            if (listener != null) {
                listener.onPlaybackProgress(toDisplayPosition(newPosition));
            }
        }
    }

    /**
     * Returns -1 instead of throwing when no player exists; getDuration does the same.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return -1;
        }

        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return -1;
        }

        return mediaPlayer.getDuration();
    }

    /**
     * Maps a media position onto the preview timeline. Mode 0, startMs 2000: 2500 shows as 500.
     * Mode 1, section 2000..5000: 6000 shows as 3000, the 3000 ms section dropped. Mode 2 after
     * the jump back, same section: 2500 shows as 5500, following the first pass.
     */
    public final int toDisplayPosition(int timePosition) {
        if (settings.mode == 0) {
            return timePosition - settings.startMs;
        } else if (settings.mode == 1) {
            if (timePosition >= settings.endMs) {
                return timePosition - (settings.endMs - settings.startMs);
            } else {
                return timePosition;
            }
        } else if (settings.mode == 2) {
            if (!looping) {
                return timePosition - settings.startMs + settings.endMs;
            } else {
                return timePosition;
            }
        } else {
            return timePosition;
        }
    }

    /**
     * Creates the player and registers this object for all five callbacks; MediaPlayer.create
     * returns null on failure, so the next call throws and the catch clears mediaPlayer and
     * reports onError(null, -1, -1).
     */
    public void checkFile(File file) {
        try {
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

            mediaPlayer.setOnErrorListener(this);

            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setOnSeekCompleteListener(this);

            mediaPlayer.setOnInfoListener(this);

            // create() hands back a prepared player, so the prepared callback has already passed.
            onPrepared(mediaPlayer);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            mediaPlayer = null;
            Log.e("PlayerManager", "Tamsin: init error " + file.getPath(), e);
            listener.onError(null, -1, -1);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * The listener hears onPlaybackStopped only if playback was running; the finally block cancels
     * the ticks in every case, an IllegalStateException included.
     */
    public void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    listener.onPlaybackStopped();
                }
            }
        } catch (IllegalStateException ise) {
            Log.e("PlayerManager", "Tamsin: pause ", ise);
        } finally {
            cancelTick();
        }
    }

    // Pauses instead of MediaPlayer.stop(), which would need a new prepare() before the next start.
    public void stop() {
        pause();
    }

    // Starts at position; a duplicate preview first plays up to endMs, then loops back once.
    public void playFrom(int position) {
        // In mode 2 the first pass counts as looping, so updateProgress jumps back at endMs.
        looping = settings.mode == 2;
        seekToStart(position);
    }

    /**
     * After this the object holds no player or listener, and ticks stop because stopPlayer cancels
     * them.
     */
    public void release() {
        stopPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        listener = null;
    }

    /**
     * Replaces any pending tick with one 100 ms away; the handler then keeps re-posting itself.
     */
    public void scheduleTick() {
        if (handler != null) {
            final long UPDATE_RATE_IN_MILLISECONDS = 100L;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, UPDATE_RATE_IN_MILLISECONDS);
        }
    }

    /**
     * Seeks without starting playback and reports onPlaybackIdle; errors are logged, not thrown.
     */
    public void seekTo(int position) {
        try {
            Log.d("PlayerManager", "Tamsin: seekTo " + position);
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
                if (listener != null) {
                    listener.onPlaybackIdle();
                }
            }
        } catch (Exception e) {
            Log.e("PlayerManager", "Tamsin: seekTo " + position, e);
        }
    }

    /**
     * Inverse of toDisplayPosition; in mode 2 it also sets looping to match the chosen pass. Mode
     * 1, section 2000..5000: display 3000 gives 6000. Mode 2, same section: display 4000 gives
     * 4000 with looping true, display 5500 gives 2500 with looping false.
     */
    public int progressToPosition(int displayPosition) {
        if (settings.mode == 0) {
            return displayPosition + settings.startMs;
        } else if (settings.mode == 1) {
            if (displayPosition <= settings.startMs) {
                return displayPosition;
            } else {
                return displayPosition - settings.startMs + settings.endMs;
            }
        } else if (settings.mode == 2) {
            if (displayPosition <= settings.endMs) {
                looping = true;
                return displayPosition;
            } else {
                looping = false;
                return displayPosition - settings.endMs + settings.startMs;
            }
        } else {
            return displayPosition;
        }
    }

    /**
     * seekPending is set even without a player and then stays set until a later seek completes.
     */
    public void seekToStart(int position) {
        try {
            Log.d("PlayerManager", "Tamsin: seekToStart " + position);
            seekPending = true;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            Log.e("PlayerManager", "Tamsin: seekToStart " + position, e);
        }
    }

    /**
     * Starts only an idle player, then tells the listener and begins ticking; while playing it
     * does nothing.
     */
    public void start() {
        try {
            Log.i("PlayerManager", "Tamsin: start");
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                listener.start();
                scheduleTick();
            }
        } catch (IllegalStateException ise) {
            Log.e("PlayerManager", "Tamsin: start ", ise);
        }
    }

    public PlayerManager(Context context, PlaybackListener listener, EditorState settings) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        handler = new TickHandler(this);
    }

    /**
     * In mode 2 during the first pass the end of file is not reported; loopPending lets the next
     * tick jump back to startMs.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (settings.mode == 2 && looping) {
            loopPending = true;
        } else {
            if (listener != null) {
                listener.onCompletion(mp);
            }
        }
    }

    /**
     * Returning false leaves the error unhandled, and MediaPlayer then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Info events are not consumed.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Stores the duration in settings; checkFile calls this itself straight after create.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            settings.duration = mediaPlayer.getDuration();
        }
    }

    /**
     * Starts playback only for seeks begun by seekToStart; the flag is cleared first so a later
     * seek does not restart playback.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("PlayerManager", "Tamsin: onSeekComplete " + getCurrentPosition());
        if (mediaPlayer != null) {
            if (seekPending) {
                seekPending = false;
                start();
            }
        }
    }

    /**
     * Uses MediaPlayer.stop(), after which the player must be prepared again before it can
     * restart; only release() calls it.
     */
    public final void stopPlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            Log.e("PlayerManager", "Tamsin: stop ", e);
        } finally {
            cancelTick();
        }
    }

    /**
     * Removes queued ticks, ending the re-posting cycle until the next start or scheduleTick.
     */
    public void cancelTick() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

}
