package com.media.bestrecorder.audiorecorder.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.IBinder;
import android.os.PowerManager;

import unnamed.EngineCallback;
import unnamed.EngineListener;
import unnamed.PlayerEngine;

/**
 * Audio player class that can change the playback speed.
 */
public class AudioPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, EngineListener, EngineCallback {

	/**
	 * Wraps a MediaPlayer and a PlayerEngine. Every call picks one through isUsingMediaPlayer.
	 */
	public Context context;
	public MediaPlayer mediaPlayer;
	public String dataSource;
	public float speed;
	/**
	 * True when a speed was set while not playing. start() then applies the stored value.
	 */
	public boolean speedPending = false;
	public PlaybackCallback callback;

	public PlayerEngine playerEngine;
	public boolean needsPrepare;

	public interface PlaybackCallback {
		void onTrackEnded();
		boolean onPlaybackError(final int what);
	}

	/**
	 * Both the engine and the MediaPlayer are created, and release() frees both.
	 */
	public AudioPlayer(Context context) {
		this.context = context;
		initEngine();
		initMediaPlayer();
	}

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return The total duration of the track in milliseconds.
	 */
	public int getDuration() {
		if(isUsingMediaPlayer()) {
			return mediaPlayer.getDuration();
		}else{
			return playerEngine.getDuration();
		}
	}

	/**
	 * @return The position of the track in milliseconds.
	 */
	public int getPosition() {
        if(isUsingMediaPlayer()) {
            return mediaPlayer.getCurrentPosition();
        }else{
            return playerEngine.getCurrentPosition();
        }
	}

	/**
	 * @param position The position to seek the track to in milliseconds.
	 */
	public void seekTo(int position) {
		// Seek failures, for example in a state that does not allow seeking, are ignored.
		try {
			if(isUsingMediaPlayer()) {
				mediaPlayer.seekTo(position);
			}else{
				playerEngine.seekTo(position);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sets the volume for the player.
	 * @param left volume for left channel
	 * @param right volume for right channel
	 */
	public void setVolume(float left, float right) {
		if(isUsingMediaPlayer()) {
			mediaPlayer.setVolume(left, right);
		}else{
			playerEngine.setVolume(left, right);
		}
	}

	/**
	 * @return true if currently playing.
	 */
	public boolean isPlaying() {
		try {
			if(isUsingMediaPlayer()) {
				return mediaPlayer.isPlaying();
			}else{
				return playerEngine.isPlaying();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Start or resume playback.
	 */
	public boolean start() {
		try {
			if(isUsingMediaPlayer()) {
				mediaPlayer.start();
				// The pending speed is applied right after start and then cleared.
				if (speedPending) {
					speedPending = false;
					PlaybackParams params = mediaPlayer.getPlaybackParams();
					mediaPlayer.setPlaybackParams(params.setSpeed(speed));
				}
			}else{
				// Set once the engine reports the track ended. The stored path is prepared again
				// and the speed re-applied before playing.
				if (needsPrepare) {
					if (!setDataSource(dataSource)) {
						return false;
					}
					setSpeed(speed);
				}
				playerEngine.start();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Pauses playback. Call start() to resume.
	 */
	public void pause() {
		try {
			if(isUsingMediaPlayer()) {
				mediaPlayer.pause();
			}else{
				playerEngine.pause();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Changes the playback speed.
	 * @param speed new playback speed
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
		try {
			if(isUsingMediaPlayer()) {
				if (mediaPlayer.isPlaying()) {
					PlaybackParams params = mediaPlayer.getPlaybackParams();
					mediaPlayer.setPlaybackParams(params.setSpeed(speed));
				} else {
					speedPending = true;
				}
			}else{
				playerEngine.setSpeed(speed);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * @return The current playback speed.
	 */
	public float getSpeed() {
		try {
			if(isUsingMediaPlayer()) {
				// While pending, the stored speed is returned, since the player's params do not
				// yet hold it.
				if (speedPending) {
					return speed;
				} else {
					PlaybackParams params = mediaPlayer.getPlaybackParams();
					return params.getSpeed();
				}
			}else{
				return playerEngine.getSpeed();
			}
		} catch (Exception e) {
			// Any failure reports normal speed 1.
			return 1F;
		}
	}

	public boolean setDataSource(String path) {
		// Stored before preparing, so start() can re-prepare this path even if preparing fails
		// here.
		dataSource = path;
		if(isUsingMediaPlayer()) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				// Listeners are attached only after prepare succeeds.
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);
				return true;
			} catch (Exception ignored) {
				return false;
			}
		}else{
			try {
				needsPrepare = false;
				playerEngine.reset();
				playerEngine.setDataSource(path);
				playerEngine.prepare();
				return true;
			} catch (Exception ignored) {
				return false;
			}
		}
	}

	/**
	 * Resets the MediaPlayer and releases any remaining resources.
	 * This should be called before the object is discarded to avoid
	 * using too many resources.
	 */
	public void release() {
		// The mediaPlayer field is not nulled, so this instance cannot play again afterwards.
		releaseMediaPlayer();
		playerEngine.release();
	}

	public final boolean isUsingMediaPlayer() {
		return true;
	}

	public final void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		// A new MediaPlayer starts at normal speed with nothing pending.
		speed = 1;
		speedPending = false;
	}

	public final void releaseMediaPlayer() {
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
	}


	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		if (callback != null) {
			return callback.onPlaybackError(what);
		}
		// Returning false leaves the error unhandled, so MediaPlayer then calls onCompletion.
		return false;
	}

	@Override
	public boolean onEngineError(int what, int extra) {
		if (callback != null) {
			return callback.onPlaybackError(what);
		}
		return false;
	}

	@Override
	public IBinder asBinder() {
		// Always returns null.
		return null;
	}

	//这是MediaPlayer的回调方法
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (callback != null) {
			callback.onTrackEnded();
		}
	}
	//这是Player的回调方法
	@Override
	public void onEngineEnded() {
		// The engine must be prepared again before the next start().
		needsPrepare = true;
		if (callback != null) {
			callback.onTrackEnded();
		}
	}


	public final void initEngine() {
		playerEngine = new PlayerEngine(context, null);
		playerEngine.setListener(this);
		playerEngine.setCallback(this);
	}
}
