/*
 * Turns hardware media-button key events into PlayerService commands. Each command is delivered by
 * starting that service in the foreground with the command as the intent action. Most keys map to
 * a command on their first key-down. The headset hook is different: its presses are counted in
 * static state and resolved later on a Handler, so one, two or three quick presses give toggle
 * pause, skip or rewind. A partial wake lock is held while a click message waits, and it is
 * released once no click message is pending.
 */
package com.media.bestrecorder.audiorecorder.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
    public static final String TAG = MediaButtonIntentReceiver.class.getSimpleName();
    /**
     * Created lazily and not reference-counted, so one release frees it however many times acquire
     * ran.
     */
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Kept static so the count survives between broadcasts, which may each reach a different
     * receiver object.
     */
    public static int clickCount = 0;
    public static long lastClickTime = 0;

    public static void dispatchAction(Context context, String action) {
        startPlayerAction(context, action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received intent: " + intent);
        // Aborting only applies to ordered broadcasts; it stops lower-priority receivers from also
        // acting on a key handled here.
        if (MediaButtonIntentReceiver.handleMediaButton(context, intent) && this.isOrderedBroadcast()) {
            this.abortBroadcast();
        }
    }

    public static boolean handleMediaButton(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // An ACTION_MEDIA_BUTTON intent without a key event is reported as not handled.
            if (event == null) {
                return false;
            } else {
                int keyCode = event.getKeyCode();
                int action = event.getAction();
                long eventTime = event.getEventTime();
                String command = null;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        command = PlayerService.TOGGLEPAUSE;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        command = PlayerService.STOP;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        command = PlayerService.PLAY;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        command = PlayerService.SKIP;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        command = PlayerService.REWIND;
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // Pause is sent unless the "state" extra says playback is already paused;
                        // the system's key broadcast carries no such extra.
                        if (intent.getBooleanExtra("state", true)) {
                            command = PlayerService.PAUSE;
                        }
                        break;
                    // Any other key code returns false before any click state changes.
                    default:
                        return false;
                }

                // Only the first key-down is acted on. Key-up, auto-repeat and a pause key whose
                // state extra is false all fall through and return false.
                if (command != null && action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                        // Headset hook: clicks within 400 ms are counted together; the third one is handled at once
                        if (eventTime - lastClickTime >= 400L) {
                            clickCount = 0;
                        }

                        ++clickCount;
                        Log.d(TAG, "Got headset click, count = " + clickCount);
                        // Dropping the pending message means only the latest count is acted on;
                        // for example, a waiting count 1 is replaced by count 2.
                        handler.removeMessages(2);
                        // arg1 carries the click count, arg2 the startMode extra (2 when absent),
                        // and obj the context for dispatch.
                        Message msg = handler.obtainMessage(2, clickCount, intent.getIntExtra("startMode", 2), context);
                        // Counts below 3 wait 400 ms for a further press. The third press is sent
                        // at once and the count restarts.
                        long delay = clickCount < 3 ? 400L : 0L;
                        if (clickCount >= 3) {
                            clickCount = 0;
                        }

                        lastClickTime = eventTime;
                        acquireWakeLockAndSend(context, msg, delay);
                    } else {
                        startPlayerAction(context, command);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Starts PlayerService through ContextCompat.startForegroundService, with the command carried
     * as the intent action.
     */
    public static void startPlayerAction(Context context, String action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        ContextCompat.startForegroundService(context, intent);
    }

    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                int clickCount = msg.arg1;
                String command = null;
                Log.d(MediaButtonIntentReceiver.TAG, "Handling headset click, count = " + clickCount);
                switch (clickCount) {
                    case 1:
                        command = PlayerService.TOGGLEPAUSE;
                        break;
                    case 2:
                        // Counts 2 and 3 send nothing unless arg2 is 2. No count above 3 arrives,
                        // because the count is reset at 3.
                        if (msg.arg2 == 2) {
                            command = PlayerService.SKIP;
                        }
                        break;
                    case 3:
                        if (msg.arg2 == 2) {
                            command = PlayerService.REWIND;
                        }
                }

                if (command != null) {
                    MediaButtonIntentReceiver.dispatchAction((Context) msg.obj, command);
                }
            }

            // Runs after every message, so the wake lock is released once the last pending click
            // message has been handled.
            releaseIfIdle();
        }
    };

    public static void releaseIfIdle() {
        releaseWakeLock();
    }

    public static void acquireWakeLockAndSend(Context context, Message msg, long delay) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voiceplayer:wakelock");
            wakeLock.setReferenceCounted(false);
        }

        Log.d(TAG, "Acquiring wake lock and sending " + msg.what);
        // The 10-second timeout bounds the hold if the release above never runs.
        wakeLock.acquire(10000L);
        handler.sendMessageDelayed(msg, delay);
    }

    public static void releaseWakeLock() {
        // While a click message is still queued the lock is kept, because that message will call
        // this again when it is handled.
        if (handler.hasMessages(2)) {
            Log.d(TAG, "Handler still has messages pending, not releasing wake lock");
        } else {
            if (wakeLock != null) {
                Log.d(TAG, "Releasing wake lock");
                wakeLock.release();
                wakeLock = null;
            }

        }
    }
}
