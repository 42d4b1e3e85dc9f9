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

    // mode 0: stop at trimEnd, mode 1: skip trimStart..trimEnd, mode 2: loop back to trimStart after trimEnd
    public final TrimSettings settings;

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
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, UPDATE_RATE_IN_MILLISECONDS);
                }
            }
        }
    }

    public final TickHandler handler;

    public MediaPlayer mediaPlayer;

    public PlayerListener listener;

    public boolean seekPending = false;

    // In loop mode: the current position lies before trimEnd, so playback jumps back once it passes it.
    public boolean looping = false;

    public boolean loopPending = false;

    public final void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }

        int newPosition = mediaPlayer.getCurrentPosition();

        if (settings.enabled) {
            if (settings.mode == 0 && newPosition >= settings.trimEnd) {
                pause();
            }

            if (settings.mode == 1 && newPosition >= settings.trimStart && newPosition < settings.trimEnd) {
                seekTo(settings.trimEnd);
            }

            if (settings.mode == 2) {
                if (loopPending || (looping && newPosition >= settings.trimEnd)) {
                    looping = false;
                    loopPending = false;
                    seekToStart(settings.trimStart);

                    return;
                }
            }

            PlayerListener listener = this.listener;
            if (listener != null) {
                listener.onProgress(toDisplayPosition(newPosition));
            }
        }
    }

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

    public final int toDisplayPosition(int timePosition) {
        if (settings.mode == 0) {
            return timePosition - settings.trimStart;
        } else if (settings.mode == 1) {
            if (timePosition >= settings.trimEnd) {
                return timePosition - (settings.trimEnd - settings.trimStart);
            } else {
                return timePosition;
            }
        } else if (settings.mode == 2) {
            if (!looping) {
                return timePosition - settings.trimStart + settings.trimEnd;
            } else {
                return timePosition;
            }
        } else {
            return timePosition;
        }
    }

    public void prepare(File file) {
        try {
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

            mediaPlayer.setOnErrorListener(this);

            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setOnPreparedListener(this);

            mediaPlayer.setOnSeekCompleteListener(this);

            mediaPlayer.setOnInfoListener(this);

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

    public void pause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    listener.onPaused();
                }
            }
        } catch (IllegalStateException ise) {
            Log.e("PlayerManager", "Tamsin: pause ", ise);
        } finally {
            cancelTick();
        }
    }

    public void release() {
        stopPlayer();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        listener = null;
    }

    public void scheduleTick() {
        if (handler != null) {
            final long UPDATE_RATE_IN_MILLISECONDS = 100L;
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, UPDATE_RATE_IN_MILLISECONDS);
        }
    }

    public void seekTo(int position) {
        try {
            Log.d("PlayerManager", "Tamsin: seekTo " + position);
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(position);
                PlayerListener listener = this.listener;
                if (listener != null) {
                    listener.onSeeked();
                }
            }
        } catch (Exception e) {
            Log.e("PlayerManager", "Tamsin: seekTo " + position, e);
        }
    }

    public int toPlayerPosition(int displayPosition) {
        if (settings.mode == 0) {
            return displayPosition + settings.trimStart;
        } else if (settings.mode == 1) {
            if (displayPosition <= settings.trimStart) {
                return displayPosition;
            } else {
                return displayPosition - settings.trimStart + settings.trimEnd;
            }
        } else if (settings.mode == 2) {
            if (displayPosition <= settings.trimEnd) {
                looping = true;
                return displayPosition;
            } else {
                looping = false;
                return displayPosition - settings.trimEnd + settings.trimStart;
            }
        } else {
            return displayPosition;
        }
    }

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

    public PlayerManager(Context context, PlayerListener listener, TrimSettings settings) {
        this.context = context;
        this.listener = listener;
        this.settings = settings;
        handler = new TickHandler(this);
    }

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

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            settings.duration = mediaPlayer.getDuration();
        }
    }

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

    public void cancelTick() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

}
