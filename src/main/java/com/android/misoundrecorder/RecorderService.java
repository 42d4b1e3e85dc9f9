/*
 * Records microphone audio to a file as a started foreground service. It either encodes 16-bit PCM
 * to MP3 through native Lame calls on its own thread, or hands WAV capture to AudioRecorderThread.
 * Callers use the static startRecording and stopRecording, which send intents that onStartCommand
 * dispatches. Recording state lives in static fields shared by the service, the encoding thread, a
 * 100 ms Timer and a call-state listener that pauses on calls. That state is AUDIO_RECORD_STATE,
 * aRecorder, count and isNeedRun. Changes go out over EventBus as numbered RecorderStateEvent
 * codes, and raw buffers go out as AudioBufferEvent.
 */
package com.android.misoundrecorder;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.media.bestrecorder.audiorecorder.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import unnamed.AudioBufferEvent;
import unnamed.AudioRecorderThread;
import unnamed.RecorderStateEvent;

public class RecorderService extends Service {

    /**
     * Intent extra keys and action codes shared by startRecording, stopRecording and
     * onStartCommand; onStartCommand falls back to ACTION_INVALID if the action has no int value.
     */
    public static final String ACTION_NAME = "action_type";
    public static final String ACTION_PARAM_PATH = "path";
    public static final String ACTION_PARAM_BITRATE = "bitrate";
    public static final String ACTION_PARAM_CHANNEL_CONFIG = "channel_config";
    public static final String ACTION_PARAM_SAMPLE_RATE = "sample_rate";
    public static final String ACTION_PARAM_QUALITY = "quality";
    public static final String ACTION_PARAM_SCALE = "scale";
    public static final int ACTION_START_RECORDING = 1;
    public static final int ACTION_STOP_RECORDING = 2;
    public static final int ACTION_INVALID = 0;


    /**
     * Set to the service in onCreate, or to the application context in onStartCommand if still
     * null; the static timer task and the call listener read it.
     */
    private static Context context;
    public static String pathExtSDCard;

    /**
     * 1 = start recording
     * 2= pause recording
     * 0=stop recording
     */
    public static int STATE_STOP = 0;
    public static int STATE_START = 1;
    public static int STATE_PAUSE = 2;
    /**
     * Shared across threads; the encoding loop in record runs only while isRecording() holds, so
     * any writer setting STATE_STOP ends the recording after the current read.
     */
    public static int AUDIO_RECORD_STATE = STATE_STOP;
    /**
     * Approximate recorded milliseconds: the timer adds 100 per 100 ms tick while recording is
     * started, and onCreate resets it to 0.
     */
    public static double count;
    public static final int NOTIFICATION_ID = 62198738;
    public static final int NOTIFICATION_ID_STOP = 456;
    public static final String CHANNEL_ID_NEW = "id_chanel_recorder_v3_new";
    private static AudioRecord aRecorder;
    /**
     * Marks a pause made by the call listener, so call idle resumes only pauses it caused, not
     * ones set elsewhere.
     */
    private static boolean isPauseByCall = false;
    /**
     * Minimum AudioRecord buffer size in bytes; record uses it as the output buffer size and
     * halves it for the 16-bit sample array.
     */
    private static int numSamples;
    /**
     * Gain in decibels, read from preferences at each start; 0 disables the gain step in
     * readSamples.
     */
    private static int numGain;
    private static String mFilePath;
    /**
     * True while the progress timer is not running: timeCounter only starts it when true and
     * clears it, and stopTimer only cancels it when false.
     */
    public static boolean isNeedRun = false;
    private static Timer recordCounter;
    private static TimerTask timerTask;
    private PowerManager.WakeLock mWakeLock;
    private NotificationManager mNotifiManager;
    private TelephonyManager mTeleManager;
    /**
     * Handed to bound clients so they can reach this instance through getService.
     */
    private final Binder binder = new Binder();
    private boolean alreadyCallForegr = false;
    /**
     * Does nothing unless pause-during-calls is enabled and a recording is running; ringing alone
     * never pauses, only an answered or placed call (off-hook).
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String inNum) {
            if (context == null) {
                return;
            }
            if (!RecorderPreference.getPauseDuring(context) || !isRecording()) {
                return;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resume only if this listener paused the recording; code 2 is posted on
                    // resume, code 1 on pause.
                    if (AUDIO_RECORD_STATE == STATE_PAUSE && isPauseByCall) {
                        AUDIO_RECORD_STATE = STATE_START;
                        EventBus.getDefault().post(new RecorderStateEvent(2));
                    }
                    isPauseByCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (AUDIO_RECORD_STATE == STATE_START) {
                        isPauseByCall = true;
                        AUDIO_RECORD_STATE = STATE_PAUSE;
                        EventBus.getDefault().post(new RecorderStateEvent(1));
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }
        }
    };

    /**
     * Builds the high-importance recording channel with its sound cleared, so the ongoing
     * notification stays silent; only on O and later, where channels exist.
     */
    private void createWorkingChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_NEW, getString(R.string.notification_recording),
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(null, null);
            mNotifiManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Setting STATE_STOP makes the encoding loop exit and finalize the file; code 4 reports the
     * microphone conflict before the service stops.
     */
    private void errorConflict() {
        AUDIO_RECORD_STATE = STATE_STOP;
        isPauseByCall = false;
        EventBus.getDefault().post(new RecorderStateEvent(4));
        stopSelf();
    }

    /**
     * Same teardown as errorConflict but posts code 3; it runs both from the service thread and
     * from the encoding thread.
     */
    private void errorRecord() {
        AUDIO_RECORD_STATE = STATE_STOP;
        isPauseByCall = false;
        EventBus.getDefault().post(new RecorderStateEvent(3));
        stopSelf();
    }

    /**
     * Removes any leftover stopped notification, then builds the recording notification and makes
     * the service foreground with it under NOTIFICATION_ID.
     */
    private void showNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID_STOP);
        PendingIntent piStartMain = UtilsFun.createPendingIntent(context);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_NEW);
        // With keep-notification off, a full titled notification that opens the app through
        // piStartMain; with it on, a minimal one whose form depends on API level.
        if (!RecorderPreference.getKeepNotification(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = builder.setContentIntent(piStartMain).setPriority(4).setSmallIcon(R.drawable.
                        recordhot_48)
                        .setTicker(getString(R.string.notification_recording)).setWhen(System.currentTimeMillis())
                        .setOngoing(true).setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.notification_recording)).build();
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_NEW,
                        getString(R.string.notification_recording),
                        NotificationManager.IMPORTANCE_HIGH);
                mChannel.setSound(null, null);
                mNotifiManager.createNotificationChannel(mChannel);
            } else {
                notification = builder.setContentIntent(piStartMain).setPriority(Notification.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.recordhot_48)
                        .setTicker(getString(R.string.notification_recording)).setWhen(System.currentTimeMillis())
                        .setOngoing(true).setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.notification_recording)).build();
                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            }
        } else {
            // O_MR1 and later get a custom layout; O gets only channel and icon; older releases
            // get a transparent icon at minimum priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                createWorkingChannel();
                final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_fake);
                notification = builder.setPriority(4).setSmallIcon(R.drawable.recordhot_48)
                        .setCustomContentView(rv).setTicker(getString(R.string.notification_recording)).setOngoing(true).build();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // O rejects a foreground notification without a channel or a small icon.
                createWorkingChannel();
                notification = builder.setSmallIcon(R.drawable.recordhot_48).build();
            } else {
                notification = builder.setContentIntent(piStartMain).setPriority(Notification.PRIORITY_MIN)
                        .setSmallIcon(android.R.color.transparent, 0).build();
            }
        }
        // Replaces the placeholder foreground notification that startFgr posted under the same id.
        startForegroundMicrophone(notification);
    }

    /**
     * Posted under a separate id with auto-cancel, so it outlives the foreground notification; the
     * next showNotification cancels it.
     */
    private void stopNotification() {
        if (!RecorderPreference.getKeepNotification(context)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID_NEW);
            PendingIntent piStartMain = UtilsFun.createPendingIntent(context);
            builder.setContentIntent(piStartMain);
            Notification notification = builder.setSmallIcon(R.drawable.recordhot_48)
                    .setTicker(getString(R.string.notification_stopped)).setWhen(System.currentTimeMillis())
                    .setOngoing(true).setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_stopped)).build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotifiManager.notify(NOTIFICATION_ID_STOP, notification);
        }
    }

    /**
     * Reports false when no context is set yet, so the MP3 path is chosen.
     */
    private boolean isWav() {
        return context != null && RecorderPreference.getIsWav(context);
    }

    /**
     * Ignored while a recorder already exists, so a second start cannot open the microphone twice.
     * getMinBufferSize returns ERROR_BAD_VALUE for unsupported rate or channel settings. The
     * recorder is built only with RECORD_AUDIO granted; otherwise errorRecord stops the service.
     * Any exception during setup also ends in errorRecord.
     */
    private void startRecordingMp3(String path, int channelConfig, int sampleRate, int bitrate,
            int quality, float scale) {
        if (aRecorder == null) {
            try {
                numSamples = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT);
                if (numSamples != AudioRecord.ERROR_BAD_VALUE
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    aRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT, numSamples);
                }

                if (aRecorder == null) {
                    errorRecord();
                    Log.d("RecordService", "recorder = null");
                    return;
                }
                // Capture must run before the encoding thread starts reading, or its first reads
                // fail and are taken as a microphone conflict.
                aRecorder.startRecording();
                record(path, bitrate, sampleRate, quality, channelConfig, scale);
                showNotification();
            } catch (Exception e) {
                Log.e("RecordService", "Alex: ", e);
                errorRecord();
            }
        }
    }

    /**
     * Setting isNeedRun lets the first written frame start the progress timer. The thread owns the
     * output stream and the native encoder and releases both before it stops the service.
     */
    private void record(final String path, final int bitrate, final int sampleRate, final int quality,
            final int channelConfig, final float scale) {
        isNeedRun = true;

        Thread recordingThread = new Thread(() -> {
            try {
                // A failure to raise priority is only logged; recording continues.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            OutputStream outputStream;
            try {
                // If the file cannot be opened, the service stops and the thread ends before the
                // encoder is created.
                outputStream = getContentResolver().openOutputStream(Uri.fromFile(new File(path)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                errorRecord();
                return;
            }

            BufferedOutputStream bos = new BufferedOutputStream(outputStream, numSamples);
            boolean isMono = channelConfig == AudioFormat.CHANNEL_IN_MONO;
            // Any channel config other than CHANNEL_IN_MONO is encoded as two channels.
            int channelCount = isMono ? 1 : 2;
            long lameClient = 0;
            try {
                // The init call returns a native handle, and 0 means failure; a missing native
                // library also leaves it 0 and takes the same error path.
                lameClient = Lame.init(sampleRate, channelCount, bitrate, quality);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            if (lameClient == 0) {
                Log.e("RecorderService", "LAME encoder initialization failed with code: " + lameClient);
                errorRecord();
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }

            // Output room scales with the input length; for example, numSamples 3584 bytes gives
            // 1792 shorts, and 1.25 × 1792 + 7200 = 9440 bytes.
            int bufferSize = (int) (1.25 * (numSamples / 2.0f)) + 7200;
            byte[] mp3Data = new byte[bufferSize];
            short[] audioData = new short[numSamples / 2];
            // Only goes from 0 to 1 on the first successful read; it separates a dead microphone
            // at startup from later read failures.
            int countFirst = 0;
            // Paused recordings keep reading and encoding; only the write is skipped.
            while (isRecording()) {
                try {
                    int samples;

                    samples = readSamples(audioData);

                    if (samples > 0) {
                        if (countFirst <= 0) {
                            countFirst++;
                        }
                        // stereo input must hold whole left/right pairs
                        if (!isMono) {
                            // For example, a read of 1023 shorts becomes 1022, so encode receives
                            // 511 samples per channel.
                            samples = samples & ~1;
                        }
                        // Encode takes the per-channel sample count; a result of zero or less is
                        // only logged and that buffer is lost.
                        int encodedBytes = Lame.encode(lameClient, audioData, samples / channelCount, mp3Data);
                        if (encodedBytes > 0) {
                            // While paused, the encoded frame is discarded and the timer stops, so
                            // the file and count skip the paused span.
                            if (AUDIO_RECORD_STATE == STATE_START) {
                                timeCounter();
                                bos.write(mp3Data, 0, encodedBytes);
                            } else {
                                stopTimer();
                            }
                        } else {
                            Log.e("RecorderService", "LAME encoding failed with code: " + encodedBytes);
                        }
                    } else {
                        // A failed read before any success is treated as the microphone being held
                        // elsewhere; later failed reads are ignored and the loop reads again.
                        if (countFirst == 0) {
                            Log.d("RecorderService", "lan dau tien");
                            throw new MicOccupiedException("mic occupied by another app");
                        }
                    }
                } catch (IOException e) {
                    // Both error paths set STATE_STOP, so the loop exits at its next check and
                    // still flushes and closes the file.
                    errorRecord();
                    Log.e("Recorder", "Alex: IOException " + e);
                } catch (MicOccupiedException e) {
                    Log.e("Recorder", "Alex: MicOccupiedException " + e);
                    errorConflict();
                }
            }
            // Flush writes the frames LAME still buffers. The finally block frees the native
            // encoder and closes the file even if writing fails.
            try {
                int flushResult = Lame.flush(lameClient, mp3Data);
                if (flushResult > 0) {
                    bos.write(mp3Data, 0, flushResult);
                }
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // Posts code 5 and stops the service; the finally block still frees the encoder
                // and closes the stream.
                stopRecording();
            } finally {
                Lame.close(lameClient);
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The thread stops the service once the file is closed, unless a stop command already
            // has; onDestroy releases the AudioRecord.
            stopSelf();
            // Logged after stopSelf; the file is already closed at this point.
            Log.d("RecorderService", "Alex: stopSelf(). Record done file = " + path);
        });
        recordingThread.start();
    }

    /**
     * Reads one buffer of samples, applies gain and returns the read count; -1 means the recorder
     * is gone.
     */
    private int readSamples(short[] data) {
        // onDestroy can release and null the static recorder while this thread reads.
        AudioRecord recorder = aRecorder;
        if (recorder == null) {
            return -1;
        }
        int readCount = recorder.read(data, 0, data.length);
        // Posted only when someone subscribes, right after the read, before the gain step and even
        // if the read failed.
        if (EventBus.getDefault().hasSubscriberForEvent(AudioBufferEvent.class)) {
            EventBus.getDefault().post(new AudioBufferEvent(data));
        }
        // Error codes and zero go back unchanged, so record sees them as failed reads.
        if (readCount <= 0) {
            return readCount;
        }
        // Scales each sample and clamps to the 16-bit range. For example, gain 6 gives about
        // 1.995, so 20000 becomes 32767 after clamping; gain -6 gives about 0.501.
        if (numGain != 0) {
            double mul = gainFactor(numGain);
            int index = 0;
            while (index < readCount) {
                double temp = data[index] * mul;
                if (temp >= Short.MAX_VALUE) {
                    data[index] = Short.MAX_VALUE;
                } else if (temp <= Short.MIN_VALUE) {
                    data[index] = Short.MIN_VALUE;
                } else {
                    data[index] = (short) temp;
                }
                index++;
            }
        }
        return readCount;
    }

    /**
     * Converts decibels to an amplitude multiplier, 10^(dB/20); 0 dB gives 1.0.
     */
    private double gainFactor(double gain) {
        double dB = gain;
        return Math.pow(10.0, dB * 0.05);
    }

    /**
     * Posts code 5; the encoding thread sees STATE_STOP, finalizes the file and calls stopSelf
     * again, which has no further effect.
     */
    private void stopRecording() {
        AUDIO_RECORD_STATE = STATE_STOP;
        isPauseByCall = false;
        EventBus.getDefault().post(new RecorderStateEvent(5));
        stopSelf();
    }

    /**
     * stop can throw if capture never started; release and nulling still run, and readSamples then
     * returns -1.
     */
    private void releaseRecord() {
        if (aRecorder != null) {
            try {
                aRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                aRecorder.release();
                aRecorder = null;
            }
        }
    }

    public static boolean isRecording() {
        return AUDIO_RECORD_STATE == STATE_START || AUDIO_RECORD_STATE == STATE_PAUSE;
    }

    /**
     * Cancels the Timer only if one may be running; isNeedRun then lets the next timeCounter start
     * a fresh one.
     */
    public static void stopTimer() {
        if (isNeedRun) {
            return;
        }
        Log.i("Recorder", "Alex: stopTimer ");
        isNeedRun = true;
        if (recordCounter != null) {
            recordCounter.cancel();
        }
    }

    /**
     * Called for every written frame; the guard makes repeat calls cost nothing until stopTimer
     * runs. Any old Timer and task are cancelled first, so only one ticks at a time.
     */
    public static void timeCounter() {
        if (!isNeedRun || AUDIO_RECORD_STATE != STATE_START) {
            return;
        }
        isNeedRun = false;
        Log.i("Recorder", "Alex: timeCounter ");
        if (recordCounter != null) {
            recordCounter.cancel();
        }
        recordCounter = null;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        recordCounter = new Timer();
        timerTask = new TimerTask() {
            public void run() {
                String filePath = RecorderService.getFilePath();
                // Without a path set through setFilePath, ticks do nothing, so count does not
                // grow.
                if (TextUtils.isEmpty(filePath)) return;
                File file  = new File(filePath);
                // After more than 1000 ms recorded, a missing output file stops the recording
                // through the stop intent.
                if (context != null && count > 1000 && isRecording() && !file.exists()) {
                    stopRecording(context);
                    return;
                }
                // Fires on multiples of 1000, roughly once a second; the first tick, with count 0,
                // also fires. Adding 100.0 to a double stays exact for whole numbers this size.
                if (count % 1000 == 0 && EventBus.getDefault().hasSubscriberForEvent(RecorderStateEvent.class)) {
                    EventBus.getDefault().post(new RecorderStateEvent(6));
                }
                count += 100.0d;
            }
        };
        recordCounter.scheduleAtFixedRate(timerTask, 0, 100);
    }

    /**
     * Sends the start intent as a foreground-service start; onCreate or onStartCommand then calls
     * startFgr to meet the foreground requirement. The WAV branch and the timer's file check use
     * the path from setFilePath, not this extra.
     */
    public static void startRecording(Context context, String path, int channelConfig,
            int sampleRate, int bitrate, int quality, float scale) {
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_NAME, ACTION_START_RECORDING);
        intent.putExtra(ACTION_PARAM_PATH, path);
        intent.putExtra(ACTION_PARAM_BITRATE, bitrate);
        intent.putExtra(ACTION_PARAM_CHANNEL_CONFIG, channelConfig);
        intent.putExtra(ACTION_PARAM_QUALITY, quality);
        intent.putExtra(ACTION_PARAM_SCALE, scale);
        intent.putExtra(ACTION_PARAM_SAMPLE_RATE, sampleRate);
        ContextCompat.startForegroundService(context, intent);
    }

    public static String getFilePath() {
        return mFilePath;
    }

    public static void setFilePath(String mFilePath) {
        RecorderService.mFilePath = mFilePath;
    }

    public class Binder extends android.os.Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    /**
     * Sets STATE_STOP before sending the intent, so the encoding loop can end even before
     * onStartCommand runs.
     */
    public static void stopRecording(Context context) {
        RecorderService.AUDIO_RECORD_STATE = STATE_STOP;
        Intent intent = new Intent(context, RecorderService.class);
        intent.putExtra(ACTION_NAME, ACTION_STOP_RECORDING);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * @return the service's binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * From Q on, the microphone foreground type is passed with the notification.
     */
    private void startForegroundMicrophone(Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * On O and later, the service goes foreground at once with a bare, low-importance notification
     * until showNotification replaces it; before O it does nothing.
     */
    private void startFgr() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "ForegroundService", "ForegroundService",
                    NotificationManager.IMPORTANCE_MIN);
            serviceChannel.setShowBadge(false);
            mNotifiManager.createNotificationChannel(serviceChannel);
            Notification.Builder bdr = new Notification.Builder(this, "ForegroundService");
            bdr.setSmallIcon(R.drawable.recordhot_48);
            Notification fgrNf = bdr.build();
            startForegroundMicrophone(fgrNf);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A static recorder can outlive a previous instance, so it is cleared here so
        // startRecordingMp3 will build a new one.
        context = this;
        aRecorder = null;
        mNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            startFgr();
            // The first onStartCommand after creation checks this flag to skip a second startFgr.
            alreadyCallForegr = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        togglePhoneState(true);
        // The partial wake lock is taken with a ten-minute timeout, so the system releases it
        // after that even while recording.
        toggleWakeLock(true);
        count = 0;
    }

    /**
     * On S and later the listener is registered or removed only with READ_PHONE_STATE granted;
     * earlier releases call listen without that check.
     */
    private void togglePhoneState(boolean enabled) {
        if (mTeleManager == null) {
            mTeleManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                mTeleManager.listen(mPhoneStateListener, enabled
                        ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
            }
        } else {
            mTeleManager.listen(mPhoneStateListener, enabled
                    ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Each enable makes a new wake lock; disable releases it only if still held, since a timed-out
     * lock is no longer held.
     */
    private void toggleWakeLock(boolean enabled) {
        if (enabled) {
            PowerManager powerMan = (PowerManager) getSystemService(POWER_SERVICE);
            this.mWakeLock = powerMan.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioRecorderV3:SoundRecorder");
            this.mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        } else if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
            this.mWakeLock.release();
            this.mWakeLock = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Called by the system when the service is no longer working. Do not call this method directly.
     */
    @Override
    public void onDestroy() {
        // Order: drop the foreground notification, stop the timer, post the stopped notification,
        // then release the recorder while the encoding thread may still be reading.
        Log.d("RecorderService", "Alex: onDestroy()");
        stopForeground(true);
        stopTimer();
        stopNotification();
        releaseRecord();
        togglePhoneState(false);
        toggleWakeLock(false);
        this.mNotifiManager = null;
        this.mTeleManager = null;
        super.onDestroy();
    }

    /**
     * Restores the context, then ensures foreground status unless onCreate just did it; if that
     * fails, the whole process exits.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (context == null) {
            context = getApplicationContext();
        }
        if (alreadyCallForegr) {
            alreadyCallForegr = false;
        } else {
            try {
                startFgr();
            } catch (Exception ex) {
                ex.printStackTrace();
                System.exit(0);
            }
        }
        Bundle extra = null;
        if (intent != null) {
            extra = intent.getExtras();
        } else {
            // A null intent comes from a sticky restart; the service leaves foreground and waits
            // with no action.
            stopForeground(true);
        }
        if (extra == null) {
            return START_STICKY;
        }
        if (!extra.containsKey(ACTION_NAME)) {
            return START_STICKY;
        }
        int action = extra.getInt(ACTION_NAME, ACTION_INVALID);
        switch (action) {
            case ACTION_START_RECORDING:
                // Gain is re-read from preferences at each start. gainFactor treats it as decibels,
                // and 0 skips the gain step entirely.
                numGain = RecorderPreference.getVolume(context);
                if (isWav()) {
                    // WAV capture uses mFilePath rather than the path extra, and no bitrate or
                    // quality applies.
                    AudioRecorderThread wavRecorder = new AudioRecorderThread(context, mFilePath, extra.getInt(ACTION_PARAM_SAMPLE_RATE),
                            extra.getInt(ACTION_PARAM_CHANNEL_CONFIG), AudioFormat.ENCODING_PCM_16BIT);
                    wavRecorder.start();
                    showNotification();
                } else {
                    startRecordingMp3(
                            extra.getString(ACTION_PARAM_PATH),
                            extra.getInt(ACTION_PARAM_CHANNEL_CONFIG),
                            extra.getInt(ACTION_PARAM_SAMPLE_RATE),
                            extra.getInt(ACTION_PARAM_BITRATE),
                            extra.getInt(ACTION_PARAM_QUALITY),
                            extra.getFloat(ACTION_PARAM_SCALE)
                    );
                }
                break;
            case ACTION_STOP_RECORDING:
                stopRecording();
                break;
            default:
                // ACTION_INVALID and any unknown action stop the recording just as a stop request
                // does.
                stopRecording();
                break;
        }
        return START_STICKY;
    }
}
