/*
 * Runs playback of a list of recordings as an Android service that clients bind to in-process or
 * start with action intents. Player work is moved onto one background HandlerThread: a public
 * method called from any other thread posts a PlayerHandler message and returns, and the getters
 * post a request and briefly poll a cached result. Track loading, audio focus, volume ramps and
 * seeks run in that thread's message order, while listener callbacks are posted to the main
 * thread. State changes go through broadcastAction, which updates the media session's playback
 * state and, for some actions, the controller's notification. onCreate builds the controller,
 * worker thread, player and session before any command is handled, and onDestroy releases them.
 */
package com.media.bestrecorder.audiorecorder.playback;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.android.misoundrecorder.RecorderPreference;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.PlaybackController;
import unnamed.PlaybackControllerImpl;
import unnamed.RecordItem;

/**
 * Implementing AudioPlayer.PlaybackCallback lets the player report errors and the end of a file to
 * onPlaybackError and onTrackEnded.
 */
public class PlayerService extends Service implements AudioPlayer.PlaybackCallback {
    public static final String PLAY = "com.media.bestrecorder.audiorecorder.play";
    public static final String PAUSE = "com.media.bestrecorder.audiorecorder.pause";
    public static final String TOGGLEPAUSE = "com.media.bestrecorder.audiorecorder.togglepause";
    public static final String STOP = "com.media.bestrecorder.audiorecorder.stop";
    public static final String SKIP = "com.media.bestrecorder.audiorecorder.skip";
    public static final String INITSERVICE = "com.media.bestrecorder.audiorecorder.init_service";
    public static final String REWIND = "com.media.bestrecorder.audiorecorder.rewind";
    public static final String QUITSERVICE = "com.media.bestrecorder.audiorecorder.quitservice";
    public static final String QUITORPAUSE = "com.media.bestrecorder.audiorecorder.quitorpause";
    /**
     * Private but still handled by handleAction, where it seeks back ten seconds.
     */
    private static final String PRE10S = "com.media.bestrecorder.audiorecorder.pre10s";
    /**
     * These three are never sent as system broadcasts; broadcastAction passes them to
     * dispatchStateChange in this process.
     */
    public static final String PLAYSTATECHANGED = "com.media.bestrecorder.audiorecorder.playstatechanged";
    public static final String PLAY_STATE_CHANGED_NOT_UPDATE_NOTI = "com.media.bestrecorder.audiorecorder.playstatechangednoupdate";
    public static final String PLAY_STATE_CHANGED_SEEK_TO = "com.media.bestrecorder.audiorecorder.playstatechangedseekto";

    /**
     * startMode value in which skip and rewind are ignored and a finished file just rewinds.
     */
    public static final int MODE_SINGLE_FILE = 1;
    private PlaybackController controller;
    private PowerManager.WakeLock wakeLock;
    private AudioPlayer mediaPlayer;

    /**
     * Handed out by onBind; getService returns this instance, so binding only works from the same
     * process.
     */
    private final IBinder binder = new LocalBinder();

    private MediaSessionCompat mediaSession;


    /**
     * Worker thread and its handler. Every player call is meant to run on this looper, which is
     * why methods compare Looper.myLooper() with it.
     */
    private HandlerThread handlerThread;
    private PlayerHandler handler;

    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the looper of the
     * thread running onCreate, the main thread; it is null until then.
     */
    private Handler mainHandler;

    /**
     * The current track is kept as an object and its position is found again with indexOf each
     * time, so RecordItem.equals decides the match and duplicates resolve to the first copy.
     */
    private RecordItem currentTrack;
    private ArrayList<RecordItem> playlist = new ArrayList<>();
    /**
     * Set by setPlaylist; compared with MODE_SINGLE_FILE.
     */
    private int startMode = 0;
    /**
     * True when startForeground succeeded in onCreate, so the first onStartCommand does not call
     * it again; that call then resets the flag.
     */
    private boolean initialized = false;
    private AudioManager audioManager;

    /**
     * Set first in onDestroy so action runnables still queued on the handler skip their work.
     */
    private boolean destroyed = false;

    public boolean isDestroyed() {
        return destroyed;
    }


    /**
     * Does nothing before onCreate has created the handler.
     */
    public void postToHandler(Runnable runnable) {
        if(handler != null) handler.post(runnable);
    }

    public void postToMainHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Static with a weak reference so queued messages do not hold the service; once the service is
     * collected, messages are dropped.
     */
    public static final class PlayerHandler extends Handler {
        private final WeakReference<PlayerService> serviceRef;
        /**
         * Current ducking level, carried between the volume ramp steps; starts at full volume.
         */
        private float volume = 1.0f;


        public PlayerHandler(PlayerService service, Looper looper) {
            super(looper);
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerService service = serviceRef.get();
            if (service == null) return;
            switch (msg.what) {
                case MSG_RELEASE_WAKELOCK:
                    service.releaseWakeLock();
                    break;

                // Refreshes the session state and notification, then queues the wake lock release
                // behind it.
                case 1:
                    service.broadcastAction(PLAYSTATECHANGED);
                    sendEmptyMessage(PlayerHandler.MSG_RELEASE_WAKELOCK);
                    break;

                case MSG_PREPARE_NEXT_TRACK:
                    // A null track or a false return from setDataSource counts as a failed load.
                    // Metadata is still updated first, so the session shows the new title either
                    // way.
                    boolean nextFileExisted = service.getCurrentTrack() != null &&
                            service.mediaPlayer.setDataSource(service.getCurrentTrack().path);
                    service.updateMediaMetadata();
                    if (service.listener != null) {
                        // Posted before the failure callbacks below, and the main handler runs
                        // posts in order, so listeners learn of the new track before the error.
                        service.postToMainHandler(() -> notifyTrackChanged(service));
                    }
                    if (!nextFileExisted) {
                        service.broadcastAction(PLAYSTATECHANGED);
                        if (service.listener != null) {
                            service.postToMainHandler(() -> notifyLoadFailed(service));
                        }
                    } else {
                        // The saved speed is set on each newly loaded file before play starts it.
                        service.applySavedSpeed();
                        service.play();
                    }
                    break;

                case MSG_DURATION:
                    // Runs getDuration on this thread, where it reads the player and sets
                    // durationReady for the thread that is polling.
                    service.getDuration();
                    break;

                case MSG_PLAY:
                    service.play();
                    break;

                case MSG_PAUSE:
                    service.pause();
                    break;

                case MSG_STOP:
                    service.stopPlayback();
                    break;

                case MSG_AUDIO_FOCUS_CHANGE:
                    // arg1 carries the focus code forwarded by audioFocusListener.
                    int focusChange = msg.arg1;
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            service.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resumes only if a transient loss paused playback; clearing
                            // wasPlaying stops a later gain from restarting it. Pending down steps
                            // are removed so the two ramps do not fight.
                            if (!service.isPlaying() && service.wasPlaying)
                            {
                                service.play();
                                service.wasPlaying = false;
                            }
                            removeMessages(HANDLE_VOLUME_DOWN);
                            sendEmptyMessage(HANDLE_VOLUME_UP);
                            break;
                        // Ducks instead of pausing, cancelling any ramp up in progress.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            removeMessages(HANDLE_VOLUME_UP);
                            sendEmptyMessage(HANDLE_VOLUME_DOWN);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Saved before pausing, since pause changes what isPlaying reports.
                            service.wasPlaying = service.isPlaying();
                            service.pause();
                            break;
                    }
                    break;

                // Each step lowers volume by 0.05 and reschedules itself 10 ms later until it
                // reaches 0.2, then clamps. From 1.0 this takes about 16 steps, roughly 160 ms.
                case HANDLE_VOLUME_DOWN:
                    volume -= 0.05f;
                    if (volume > 0.2f) {
                        sendEmptyMessageDelayed(HANDLE_VOLUME_DOWN, 10);
                    } else {
                        volume = 0.2f;
                    }
                    service.setVolume(volume, volume);
                    break;

                // Each step raises volume by 0.03 every 10 ms; from 0.2 that is about 27 steps,
                // roughly 270 ms. At 1.0 already, one step overshoots to 1.03 and is clamped back
                // at once.
                case HANDLE_VOLUME_UP:
                    volume += 0.03f;
                    if (volume < 1.0f) {
                        sendEmptyMessageDelayed(HANDLE_VOLUME_UP, 10);
                    } else {
                        volume = 1.0f;
                    }
                    service.setVolume(volume, volume);
                    break;

                case MSG_SEEK:
                    // arg1 is the target position in milliseconds.
                    service.seekTo(msg.arg1);
                    break;

                case MSG_POSITION:
                    // The two cache cases run on this thread and set the ready flags that
                    // getPosition and isPlaying poll from other threads.
                    service.cachePosition();
                    break;

                case MSG_PLAYING_STATE:
                    service.cacheIsPlaying();
                    break;

                case MSG_UPDATE_PLAYBACK_STATE:
                    service.updatePlaybackState();
                    break;
            }
        }

        /**
         * Runs on the main thread and checks the listener again, since it may have been cleared
         * after the post.
         */
        private static void notifyTrackChanged(PlayerService service) {
            if (service.listener != null) {
                service.listener.onTrackChanged(0, service.getCurrentTrack());
            }
        }

        private static void notifyLoadFailed(PlayerService service) {
            if (service.listener != null) {
                service.listener.onPlaybackEvent(1);
                service.listener.onPlaybackStatus(3);
            }
        }

        private static final int MSG_RELEASE_WAKELOCK = 0;

        private static final int MSG_PREPARE_NEXT_TRACK = 3;

        private static final int MSG_AUDIO_FOCUS_CHANGE = 6;

        private static final int HANDLE_VOLUME_DOWN = 7;

        private static final int HANDLE_VOLUME_UP = 8;

        private static final int MSG_PLAY = 10;

        private static final int MSG_SEEK = 11;

        private static final int MSG_PAUSE = 12;

        private static final int MSG_POSITION = 13;

        private static final int MSG_PLAYING_STATE = 14;

        private static final int MSG_UPDATE_PLAYBACK_STATE = 15;

        private static final int MSG_STOP = 16;

        private static final int MSG_DURATION = 17;

    }

    /**
     * Set on a transient focus loss; cleared on the following gain and by stopPlayback.
     */
    boolean wasPlaying;
    public String getTrackTitle() {
        return currentTrack != null ? currentTrack.name : "";
    }

    /**
     * One-based position over list size: the third of five gives "3/5". No track gives "1/size"; a
     * track missing from the list gives indexOf -1, so "0/size".
     */
    public String getTrackPositionText() {
        return ((currentTrack != null ? playlist.indexOf(currentTrack) + 1 : 1) + "/" + playlist.size());
    }


    /**
     * Removes the first item equal to record and keeps currentTrack on the same item after indexes
     * shift. Example: [A,B,C] with C current, removing A makes index 1, still C. If the current
     * item is removed, the item now at its index takes over, else the first item, or null when the
     * list is empty. An item that is not found changes nothing.
     */
    public void removeTrack(RecordItem record) {
        int currentIndex = currentTrack != null ? playlist.indexOf(currentTrack) : -1;
        for (int i = 0; i < playlist.size(); i++) {
            if (record.equals(playlist.get(i))) {
                playlist.remove(i);
                if (i < currentIndex) {
                    currentTrack = playlist.get(currentIndex - 1);
                } else if (i == currentIndex) {
                    if (playlist.size() > i) {
                        currentTrack = playlist.get(i);
                    } else {
                        currentTrack = playlist.isEmpty() ? null : playlist.get(0);
                    }
                    // Only a removed current track is reloaded; otherwise playback carries on with
                    // the same file.
                    handler.obtainMessage(PlayerHandler.MSG_PREPARE_NEXT_TRACK, 0, 0).sendToTarget();
                }
                return;
            }
        }
    }

    final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            // The system may call this on another thread; forwarding it keeps focus handling in
            // order with other player work.
            handler.obtainMessage(PlayerHandler.MSG_AUDIO_FOCUS_CHANGE,
                    focusChange, 0).sendToTarget();
        }
    };

    private boolean requestAudioFocus() {
        AudioManager audioManager = getAudioManager();
        // Asks for permanent focus on the music stream; any result other than granted makes play
        // report a failure.
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }


    /**
     * Returns the live list, so changes made by callers affect index lookups here.
     */
    public ArrayList<RecordItem> getPlaylist() {
        return playlist;
    }

    /**
     * Copies into the existing list so references from getPlaylist stay valid. Nothing is loaded;
     * setCurrentTrack or requestTrackUpdate does that.
     */
    public void setPlaylist(ArrayList<RecordItem> newlist, RecordItem track, int mode) {
        this.playlist.clear();
        this.playlist.addAll(newlist);
        this.currentTrack = track;
        this.startMode = mode;
    }

    public int getStartMode() {
        return startMode;
    }


    public RecordItem getCurrentTrack() {
        return this.currentTrack;
    }

    /**
     * Queues a load of the new track; the handler then plays it if it loads.
     */
    public void setCurrentTrack(RecordItem currentTrack) {
        this.currentTrack = currentTrack;
        handler.obtainMessage(PlayerHandler.MSG_PREPARE_NEXT_TRACK, 0, 0).sendToTarget();
    }

    public int getTrackIndex() {
        // 0 when there is no track, but -1 when the track is not in the list.
        return currentTrack != null ? playlist.indexOf(currentTrack) : 0;
    }

    public void requestTrackUpdate() {
        handler.obtainMessage(PlayerHandler.MSG_PREPARE_NEXT_TRACK, 0, 0).sendToTarget();
    }

    public void releaseWakeLock() {
        // The lock is not reference-counted, so a single release frees it however often it was
        // acquired.
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    public int getPlaylistSize() {
        return (playlist != null) ? playlist.size() : 0;
    }

    /**
     * Off the worker thread this queues MSG_POSITION and polls every 3 ms, stopping after 30 polls
     * or 200 ms, whichever comes first. If the handler has not answered in time, the last cached
     * position is returned. On the worker thread it reads the player directly, returning 0 when
     * the player is null or throws.
     */
    public int getPosition() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            positionReady = false;
            sendToHandler(PlayerHandler.MSG_POSITION, 0, 0, null);
            long timeStart = System.currentTimeMillis();
            for (int i = 0; !positionReady && i < 30; i++) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    break;
                }

                if(System.currentTimeMillis() - timeStart > 200) break;
            }
            return cachedPosition;
        }

        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Same hand-off and polling as getPosition. The direct path also refreshes the cache, so a
     * timed-out poll returns the last known state.
     */
    public boolean isPlaying() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            playingStateReady = false;
            sendToHandler(PlayerHandler.MSG_PLAYING_STATE, 0, 0, null);
            long timeStart = System.currentTimeMillis();
            for (int i = 0; !playingStateReady && i < 30; i++) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    break;
                }

                if(System.currentTimeMillis() - timeStart > 200) break;
            }
            return cachedPlayingState;
        }

        boolean state = mediaPlayer != null && mediaPlayer.isPlaying();
        cachedPlayingState = state;
        return state;
    }

    /**
     * Flags and cached values shared between the cache methods on the worker thread and the
     * polling getters.
     */
    private boolean playingStateReady = false, cachedPlayingState = false;
    private void cacheIsPlaying() {
        cachedPlayingState = mediaPlayer != null && mediaPlayer.isPlaying();
        playingStateReady = true;
    }
    private boolean positionReady = false;
    private int cachedPosition = 0;

    public void cachePosition() {
        if (mediaPlayer != null) {
            cachedPosition = mediaPlayer.getPosition();
        } else {
            cachedPosition = 0;
        }
        positionReady = true;
    }



    private boolean durationReady = false;
    private int cachedDuration = 0;
    /**
     * Same pattern as getPosition, here for the file length; 0 when there is no player.
     */
    public int getDuration() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            durationReady = false;
            sendToHandler(PlayerHandler.MSG_DURATION, 0, 0, null);
            Log.d(TAG, "Sam: getSongDurationMillis send to Handler");
            long timeStart = System.currentTimeMillis();
            for (int i = 0; !durationReady && i < 30; i++) {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    break;
                }

                if(System.currentTimeMillis() - timeStart > 200) break;
            }
            return cachedDuration;
        }

        cachedDuration = (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
        durationReady = true;
        Log.d(TAG, "Sam: getSongDurationMillis");
        return cachedDuration;
    }

    /**
     * Removes pending messages with the same code first, so bursts collapse: two quick seeks from
     * the main thread leave only the later position queued, unless the first has already started.
     */
    private void sendToHandler(int what, int arg1, int arg2, Object obj) {
        handler.removeMessages(what);
        handler.obtainMessage(what, arg1 , arg2, obj).sendToTarget();
    }

    /**
     * On the worker thread, and only when not already playing, it requests focus, starts the
     * player, ramps the volume up and waits up to 300 ms for the player to report playing. Then it
     * refreshes state and sends status 1. A failed start sends event 3 only. Denied focus sends
     * status 3 and event 2.
     */
    public void play() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            sendToHandler(PlayerHandler.MSG_PLAY, 0, 0, null);
            Log.d(TAG, "Sam: play send to Handler");
            return;
        }
        synchronized (this) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                if (requestAudioFocus()) {
                    if (!this.mediaPlayer.start()) {
                        notifyEventAsync(3);
                        return;
                    }
                    handler.removeMessages(PlayerHandler.HANDLE_VOLUME_DOWN);
                    handler.sendEmptyMessage(PlayerHandler.HANDLE_VOLUME_UP);
                    // Passing false waits while the player still reports not playing, so the state
                    // published next reflects the start.
                    waitForPlayState(300, false);
                    broadcastAction(PLAYSTATECHANGED);
                    notifyStatusAsync(1);
                } else {
                    broadcastAction(PLAYSTATECHANGED);
                    notifyStatusAsync(3);
                    notifyEventAsync(2);
                }
            }

            Log.d(TAG, "Sam: play");
        }
    }

    private static final String TAG = "PlayerService";

    /**
     * Queued when called off the worker thread. Otherwise it pauses only a playing player, waits
     * up to 300 ms for it to report stopped, then refreshes state and sends status 2.
     */
    public void pause() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            sendToHandler(PlayerHandler.MSG_PAUSE, 0, 0, null);
            Log.d(TAG, "Sam: pause send to Handler");
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            waitForPlayState(300,true);
            broadcastAction(PLAYSTATECHANGED);
            notifyStatusAsync(2);
        }
        Log.d(TAG, "Sam: pause");
    }

    /**
     * Polls isPlaying every 3 ms and stops as soon as it differs from the given state, after
     * timeoutMs of wall time, after timeoutMs/3 polls (100 for 300), or on interrupt. Callers run
     * on the worker thread, so each poll reads the player directly.
     */
    private void waitForPlayState(int timeoutMs, boolean isPlaying) {
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < timeoutMs; i += 3) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                return;
            }
            boolean state = isPlaying();
            if ((isPlaying && !state) || (!isPlaying && state)) {
                Log.d(TAG, "Sam: time " + (System.currentTimeMillis() - startTime));
                break;
            }
            if(System.currentTimeMillis() - startTime > timeoutMs) {
                Log.d(TAG, "Sam: time max " + (System.currentTimeMillis() - startTime));
                break;
            }
        }
    }

    /**
     * Position in milliseconds; off the worker thread it is carried in the message's arg1.
     */
    public void seekTo(int position) {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            sendToHandler(PlayerHandler.MSG_SEEK, position, 0, null);
            Log.d(TAG, "Sam: seek send to Handler");
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
            Log.d(TAG, "Sam: seek");
        }
    }


    /**
     * Called from another thread, both the seek and the state update are queued on the same
     * handler in that order, so the published position follows the seek.
     */
    public void seekAndBroadcast(int position) {
        seekTo(position);
        broadcastAction(PLAY_STATE_CHANGED_SEEK_TO);
    }

    /**
     * Only the lower end is clamped: at 4000 ms, a change of -10000 gives -6000, sent as 0.
     */
    private void seekRelative(int deltaMs) {
        int currentPosition = getPosition();
        int newPosition = currentPosition + deltaMs;
        seekTo(Math.max(newPosition, 0));
    }


    private void rewind10Seconds() {
        seekRelative(-10000);
        broadcastAction(PLAY_STATE_CHANGED_SEEK_TO);
    }

    public void skipNext() {
        // Single-file playback ignores skip and rewind. Pausing first keeps
        // the old file silent until MSG_PREPARE_NEXT_TRACK loads and plays the new one.
        if (startMode == MODE_SINGLE_FILE) return;

        pause();
        advanceTrack();
        requestTrackUpdate();
    }

    /**
     * Moves to the next item. On the last item it wraps to the first with auto-repeat, otherwise
     * stays on the last, which is then reloaded. A track missing from the list (index -1) moves to
     * index 0. With no track it picks the first item with auto-repeat, else the last. It expects a
     * non-empty playlist.
     */
    private void advanceTrack() {
        if (currentTrack != null) {
            int currentIndex = playlist.indexOf(currentTrack);
            if (currentIndex < playlist.size() - 1) {
                currentTrack = playlist.get(currentIndex + 1);
            } else {
                if(RecorderPreference.getAutoRepeat(this)){
                    currentTrack = playlist.get(0);
                }else{
                    currentTrack = playlist.get(playlist.size() - 1);
                }
            }
        } else {
            if(RecorderPreference.getAutoRepeat(this)){
                currentTrack = playlist.get(0);
            }else{
                currentTrack = playlist.get(playlist.size() - 1);
            }
        }
    }
    /**
     * Pauses when the audio output is about to switch to the speaker, for example when headphones
     * are unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pause();
            }
        }
    };

    /**
     * Mirror of skipNext: pause, choose the previous item, then queue its load.
     */
    public void rewindTrack() {
        if (startMode == MODE_SINGLE_FILE) return;

        pause();
        selectPreviousTrack();
        requestTrackUpdate();
    }

    /**
     * At the first item, with no track or a track missing from the list, auto-repeat wraps to the
     * last item (index 2 of three); otherwise it stays on the first item.
     */
    private void selectPreviousTrack() {
        if (currentTrack != null) {
            int currentIndex = playlist.indexOf(currentTrack);
            if (currentIndex > 0) {
                currentTrack = playlist.get(currentIndex - 1);
                return;
            }
        }
        if(RecorderPreference.getAutoRepeat(this)){
            currentTrack = playlist.get(Math.max(0, playlist.size() - 1));
        }else{
            currentTrack = playlist.get(0);
        }
    }


    /**
     * Reorders the list and keeps currentTrack on the same item without reloading. Example:
     * [A,B,C,D] with C current at 2; moving D from 3 to 0 gives [D,A,B,C], and index 3 is still C.
     * Both indexes must be valid. With no current track (-1), no branch matches.
     */
    public void moveTrack(int indexFrom, int indexTo) {
        if (indexFrom == indexTo) return;
        int currentIndex = currentTrack != null ? playlist.indexOf(currentTrack) : -1;
        RecordItem record = playlist.remove(indexFrom);
        playlist.add(indexTo, record);
        if (indexFrom > currentIndex && indexTo <= currentIndex) {
            currentTrack = playlist.get(currentIndex + 1);
        } else if (indexFrom < currentIndex && indexTo >= currentIndex) {
            currentTrack = playlist.get(currentIndex - 1);
        } else if (indexFrom == currentIndex) {
            currentTrack = playlist.get(indexTo);
        }
    }

    /**
     * Without a player nothing is changed or published; otherwise only the session state is
     * refreshed, not the notification.
     */
    public void setPlaybackSpeed(float currentSpeed) {
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(currentSpeed);
        } else return;
        broadcastAction(PLAY_STATE_CHANGED_NOT_UPDATE_NOTI);
    }

    /**
     * INITSERVICE and unknown actions match no case, so they only keep the service started.
     */
    private void handleAction(String action) {
        if (action == null) return;

        switch (action) {
            case PLAY:
                play();
                break;
            case PAUSE:
                pause();
                break;
            case TOGGLEPAUSE:
                if (isPlaying())
                    pause();
                else
                    play();
                break;
            case QUITORPAUSE:
                quitOrPause();
                break;
            // Both end the service: resources are released, then stopSelf.
            case STOP:
            case QUITSERVICE:
                stopService();
                break;
            case SKIP:
                skipNext();
                break;
            case REWIND:
                rewindTrack();
                break;
            case PRE10S:
                rewind10Seconds();
                break;
        }
    }

    /**
     * Runs the action on the worker thread so play, pause and seek take their direct paths, and
     * skips it if the service was destroyed between posting and running.
     */
    private void handleActionAsync(final String action) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed())
                    handleAction(action);
            }
        });
    }

    public void stopService() {
        releaseResources();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Reports event 3 to the listener and returns true to the player.
     */
    @Override
    public boolean onPlaybackError(int error) {
        notifyEventAsync(3);
        return true;
    }

    /**
     * Stops the service when the player screen is gone; otherwise it only dismisses the
     * notification and pauses.
     */
    private void quitOrPause() {
        if (FilePlayActivity.isActivityGone()) {
            stopService();
        } else {
            if (controller != null)
                controller.dismissNotification();
            pause();
        }
    }

    /**
     * Only a playing player is paused and rewound to 0 before status 3 is sent; wasPlaying is
     * always cleared so a later focus gain will not resume.
     */
    public void stopPlayback() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            sendToHandler(PlayerHandler.MSG_STOP, 0, 0, null);
            Log.d(TAG, "Sam: stop send to Handler");
            return;
        }

        wasPlaying = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            seekTo(0);
            broadcastAction(PLAYSTATECHANGED);
            notifyStatusAsync(3);
        }
        Log.d(TAG, "Sam: stop");
    }

    /**
     * A single file just rewinds and reports stopped. With auto-next, the last
     * item wraps only with auto-repeat, otherwise playback rewinds and stops. A current track not
     * in the list gives index -1, so playback moves to index 0. Without auto-next, auto-repeat
     * loops the same file.
     */
    @Override
    public void onTrackEnded() {
        if (startMode == MODE_SINGLE_FILE) {
            seekTo(0);
            broadcastAction(PLAYSTATECHANGED);
            notifyStatusAsync(3);
            return;
        }

        if(RecorderPreference.getAutoNext(this)){
            int currentIndex = currentTrack != null ? playlist.indexOf(currentTrack) : -1;
            if (currentIndex == playlist.size() - 1) {
                if(RecorderPreference.getAutoRepeat(this)){
                    currentTrack = playlist.get(0);
                    requestTrackUpdate();
                }else{
                    // end playlist
                    seekTo(0);
                    broadcastAction(PLAYSTATECHANGED);
                    notifyStatusAsync(3);
                }

            } else {
                currentTrack = playlist.get(currentIndex + 1);
                requestTrackUpdate();
            }
        } else { // not auto continue
            if(RecorderPreference.getAutoRepeat(this)){
                seekTo(0);
                play();
            }else{
                seekTo(0);
                broadcastAction(PLAYSTATECHANGED);
                notifyStatusAsync(3);
            }

        }

    }

    /**
     * Pending messages are removed, and the one still running is waited for, before the player is
     * released so no queued work touches it. Nulling mediaPlayer makes the null-checked methods do
     * nothing afterwards.
     */
    private void tearDown() {
        handler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        try {
            handlerThread.join();
        } catch (InterruptedException ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
        mediaSession.release();
    }

    private void releaseResources() {
        // Queued when called off the worker thread. onDestroy calls this again after stopService,
        // so its steps run more than once.
        pause();
        this.controller.release();
        getAudioManager().abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"service create");
        super.onCreate();
        this.createController();
        try {
            startForeground();
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        wakeLock.setReferenceCounted(false);
        handlerThread = new HandlerThread("PlaybackHandler");
        handlerThread.start();
        handler = new PlayerHandler(this, handlerThread.getLooper());
        mediaPlayer = new AudioPlayer(this);
        mediaPlayer.setCallback(this);
        // Replaces the list set at construction with a fresh empty one.
        playlist = new ArrayList<>();
        this.setupMediaSession();
        mainHandler = new Handler();


        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // On API 33 and up the receiver is registered as not exported, so other apps cannot send
        // to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(noisyReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(noisyReceiver, filter);

    }


    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Log.d(TAG,"start command: " + (startIntent == null ? "i-null" : startIntent.getAction()));
        if (initialized) {
            initialized = false;
        } else {
            boolean isCallForegroundService = startIntent != null ? startIntent.getBooleanExtra("KEY_CALL_START_FORGROUNDSERVICE", true) : true;
            if (isCallForegroundService) {
                try {
                    startForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(0);
                }
            }
        }

        if (startIntent != null && startIntent.getAction() != null) {
            String action = startIntent.getAction();
            // Actions other than INITSERVICE need a loaded playlist, otherwise the service stops
            // itself.
            if (action.equals(INITSERVICE) || (playlist != null && !playlist.isEmpty())) {
                handleActionAsync(action);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"service destroyed");
        destroyed = true;
        unregisterReceiver(noisyReceiver);
        this.releaseResources();
        mediaSession.setActive(false);
        tearDown();
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Called for each volume ramp step; player exceptions are ignored so a ramp never throws on
     * the worker thread.
     */
    public void setVolume(final float left, final float right) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(left, right);
            } catch (Exception ignored) {
            }
        }
    }

    private void broadcastAction(String action) {
        dispatchStateChange(action);
    }

    /**
     * PLAYSTATECHANGED refreshes both the session and the notification; the seek and
     * no-notification variants refresh only the session. Other strings do nothing.
     */
    private void dispatchStateChange(String action) {
        switch (action) {
            case PLAYSTATECHANGED:
                updatePlaybackState();
                updateNotification();
                break;
            case PLAY_STATE_CHANGED_SEEK_TO:
            case PLAY_STATE_CHANGED_NOT_UPDATE_NOTI:
                updatePlaybackState();
                break;
        }
    }

    /**
     * Queued when called off the worker thread. On it, reads position, speed and playing state
     * directly and publishes either playing or paused, never stopped. The action mask always
     * includes skip, even in single-file mode.
     */
    private void updatePlaybackState() {
        if (handlerThread != null && handlerThread.isAlive() &&
                Looper.myLooper() != handlerThread.getLooper()) {
            sendToHandler(PlayerHandler.MSG_UPDATE_PLAYBACK_STATE, 0, 0, null);
            Log.d("Service", "Sam: updateMediaSessionPlaybackState send to Handler");
            return;
        }

        long position = getPosition();
        float playbackSpeed = (mediaPlayer != null) ? mediaPlayer.getSpeed() : 1;
        int playState = (isPlaying()) ? PlaybackStateCompat.STATE_PLAYING :
                PlaybackStateCompat.STATE_PAUSED;
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        PlaybackStateCompat state = new PlaybackStateCompat.Builder().setActions(actions)
                .setState(playState, position, playbackSpeed).build();
        mediaSession.setPlaybackState(state);
        Log.d("Service", "Sam: updateMediaSessionPlaybackState");
    }


    /**
     * Public no-argument constructor, which Android needs to create the service.
     */
    public PlayerService() {

    }

    /**
     * Status and event values are plain integer codes; this service invokes them on the main
     * thread through mainHandler.
     */
    public interface PlaybackListener {
        void onPlaybackStatus(int status);

        void onPlaybackEvent(int event);

        void onTrackChanged(int reason, RecordItem currentTrack);
    }

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }

    }

    /**
     * One listener at a time; set it to null to detach. It is read on both the worker and main
     * threads.
     */
    private PlaybackListener listener;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is checked before posting and again when the post runs, since it may change in
     * between.
     */
    private void notifyEventAsync(int event) {
        if (listener != null) {
            postToMainHandler(() -> notifyPlaybackEvent(event));
        }
    }

    private void notifyPlaybackEvent(int event) {
        if (listener != null) {
            listener.onPlaybackEvent(event);
        }
    }

    private void notifyStatusAsync(int status) {
        if (listener != null) {
            postToMainHandler(() -> notifyPlaybackStatus(status));
        }
    }

    private void notifyPlaybackStatus(int status) {
        if (listener != null) {
            listener.onPlaybackStatus(status);
        }
    }

    /**
     * Reads the saved speed from preferences.
     */
    private void applySavedSpeed() {
        if(mediaPlayer != null)
            mediaPlayer.setSpeed(RecorderPreference.getSpeedPlay(this));
    }

    /**
     * Media button presses are routed to MediaButtonIntentReceiver through a pending intent. The
     * session callbacks call the same public methods as clients do, so they are moved to the
     * worker thread the same way.
     */
    private void setupMediaSession() {
        ComponentName mediaButtonReceiverComponent = new ComponentName(getApplicationContext(),
                MediaButtonIntentReceiver.class);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverComponent);
        PendingIntent mediaButtonReceiverPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, mediaButtonIntent, FileUtils.withMutableFlag(0));

        mediaSession = new MediaSessionCompat(this, "voiceplayer",
                mediaButtonReceiverComponent, mediaButtonReceiverPendingIntent);
        MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButton) {
                // The receiver gets the current playing state and startMode as extras; reading
                // isPlaying here may briefly poll the worker thread.
                mediaButton.putExtra("state", isPlaying());
                mediaButton.putExtra("startMode", startMode);
                return MediaButtonIntentReceiver.handleMediaButton(PlayerService.this, mediaButton);
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onSkipToNext() {
                skipNext();
            }

            @Override
            public void onSkipToPrevious() {
                rewindTrack();
            }

            @Override
            public void onSeekTo(long seekPos) {
                // The session gives a long position, narrowed to int milliseconds.
                seekAndBroadcast((int) seekPos);
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onStop() {
                stopService();
            }
        };
        mediaSession.setCallback(callback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(mediaButtonReceiverPendingIntent);
        mediaSession.setActive(true);
    }

    /**
     * Looked up once and reused, so the same manager is used when requesting and abandoning focus.
     */
    private AudioManager getAudioManager() {
        if(audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        return audioManager;
    }

    /**
     * Does nothing without a controller; otherwise it only calls controller.initialize.
     */
    public void startForeground() {
        if (controller != null) {
            controller.initialize();
        }
    }

    public void createController() {
        this.controller = new PlaybackControllerImpl();
        this.controller.attach(this);
    }

    public boolean isControllerReady() {
        // False while no controller exists.
        if (controller == null) return false;
        return controller.isReady();
    }

    public MediaSessionCompat getMediaSession() {
        return this.mediaSession;
    }

    public void updateNotification() {
        if (controller != null) {
            controller.refreshNotification();
        }
    }

    /**
     * Skipped with no track, no player, or an inactive session. The title comes from the track,
     * the duration from the player, and the one-based track number from getTrackIndex, so a track
     * missing from the list is numbered 0.
     */
    private void updateMediaMetadata() {
        if (currentTrack == null) return;

        if (mediaPlayer == null || mediaSession == null || !mediaSession.isActive()) {
            Log.e(TAG, "Sam: updateMediaSessionMetaData error playback == null || mediaSession == null" );
            return;
        }


        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, "")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.name)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration())
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, getTrackIndex() + 1L)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, playlist.size());
        mediaSession.setMetadata(builder.build());
    }

}
