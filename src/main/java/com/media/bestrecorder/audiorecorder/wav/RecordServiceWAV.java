/*
 * Runs WAV audio recording as an Android foreground service, driven by intents whose "action"
 * extra selects start, pause, resume or stop. The static helpers build these intents and send them
 * with startForegroundService, and onStartCommand hands each action to a WAVRecorder and updates
 * the notification under RecorderService.NOTIFICATION_ID. The last start's file name, channel and
 * sample rate are kept in static fields, and instance is set on each command. While the service
 * exists, RecorderService's phone state listener is registered for call state, and it is
 * unregistered in onDestroy.
 */
package com.media.bestrecorder.audiorecorder.wav;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.ServiceCleaner;
import unnamed.WAVRecorder;

public class RecordServiceWAV extends Service {
    /**
     * Set on each onStartCommand, not in onCreate, so it stays null until the first command is
     * handled.
     */
    public static RecordServiceWAV instance = null;
    /**
     * Defaults only: each start command overwrites this and chanel with the values from its intent
     * extras.
     */
    public static int sampleRate = 44100;
    public static String fileName;
    public static int chanel = AudioFormat.CHANNEL_IN_MONO;
    /**
     * The action codes below are read from this extra; onStartCommand treats any value other than
     * start, pause or resume as stop.
     */
    public static String key_action = "action";
    public static int startAction = 1;
    public static int stopAction = 2;
    public static int pauseAction = 3;
    public static int resumeAction = 4;
    /**
     * Assigned at the end of onCreate; the notification builders and the WAVRecorder constructor
     * read it, so it is null before onCreate finishes.
     */
    public Context context;
    public NotificationManager nm;
    public TelephonyManager telephonyManager;
    /**
     * onCreate already posts the placeholder foreground notification, so this flag lets the first
     * onStartCommand skip posting it again.
     */
    public boolean justCreated = false;
    public LocalBinder binder = new LocalBinder();

    /**
     * Uses startForegroundService even for pause and stop, which on API 26 and up obliges the
     * service to call startForeground; onStartCommand meets this by posting the placeholder before
     * it handles the action.
     */
    public static void sendPause(Context context) {
        Intent intent = new Intent(context, RecordServiceWAV.class);
        intent.putExtra(key_action, pauseAction);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void sendResume(Context context) {
        Intent intent = new Intent(context, RecordServiceWAV.class);
        intent.putExtra(key_action, resumeAction);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void sendStop(Context context) {
        Intent intent = new Intent(context, RecordServiceWAV.class);
        intent.putExtra(key_action, stopAction);
        ContextCompat.startForegroundService(context, intent);
    }

    public static RecordServiceWAV getInstance() {
        return instance;
    }

    public static String getFileName() {
        return fileName;
    }

    /**
     * Stops the recorder first, then clears the shared recording flag, then swaps the foreground
     * notification for the stopped one. The context argument is not read.
     */
    public final void stopRecording(Context context) {
        if (getRecorder() != null) {
            getRecorder().stop();
        }
        RecorderService.setRecording(false);
        showStoppedNotification();
    }

    /**
     * On API 26 and up, posts an icon-only notification on a minimum-importance, badge-less
     * channel. It uses the same id as the recording notification, so a later startForeground
     * replaces it. Below 26 it does nothing.
     */
    public void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("ForegroundService", "ForegroundService", NotificationManager.IMPORTANCE_MIN);
            chan.setShowBadge(false);
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification.Builder builder = new Notification.Builder(this, "ForegroundService");
            builder.setSmallIcon(R.drawable.recordhot_48);
            Notification notification = null;
            notification = builder.build();
            startForeground( RecorderService.NOTIFICATION_ID, notification );
        }
    }


    public final void beginRecording() {
        RecorderService.setRecording(true);
        showRecordingNotification();
    }

    /**
     * Passing true also removes the foreground notification.
     */
    public void stopForegroundNotification() {
        stopForeground(true);
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The placeholder is posted first, so the service is in the foreground before anything else
     * runs after startForegroundService.
     */
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        justCreated = true;
        nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // From Android 12 on, listening to the call state needs the phone state permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                // The listener is shared with RecorderService; it is registered only when the
                // permission check passes.
                telephonyManager.listen(RecorderService.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }else{
            telephonyManager.listen(RecorderService.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        this.context = this;
    }

    @Override
    public void onDestroy() {
        // Unregisters under the same API and permission conditions used for registration in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            {
                telephonyManager.listen(RecorderService.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }else{
            telephonyManager.listen(RecorderService.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stop a recording that is still running or paused before the service goes away
        try {
            // Stops the recorder only if it exists, holds an AudioRecord and is in state 2 or 3.
            // If that fails, the context (when set) is passed to ServiceCleaner.clean, the thread
            // waits two seconds, and the exception is rethrown, so super.onDestroy is not reached.
            if (getRecorder() != null && getRecorder().audioRecord != null && (getRecorder().getState() == 2 || getRecorder().getState() == 3)) {
                getRecorder().stop();
            }
        } catch (Exception e) {
            if (context != null) {
                ServiceCleaner.clean(context);
            }
            try {
                Thread.sleep(2000L);
            } catch (Exception ignored) {
            }
            throw e;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = null;
        if (justCreated) {
            justCreated = false;
        } else {
            // Every command after the first posts the placeholder again, because each
            // startForegroundService call needs its own startForeground.
            startForegroundNotification();
        }
        if (intent != null)
            bundle = intent.getExtras();
        else {
            // A null intent is what the system delivers when it restarts this sticky service. The
            // service then leaves the foreground and runs no action.
            stopForegroundNotification();
        }
        instance = this;
        // With no extras or no action key, nothing happens beyond setting instance.
        if (bundle == null || !bundle.containsKey(key_action)) {
        } else {
            int action = bundle.getInt(key_action, 0);
            if (action == startAction) {
                // Missing int extras read as 0. A missing file name reads as null, and the
                // concatenation below then gives "null.wav". A name of "rec1" becomes "rec1.wav".
                chanel = bundle.getInt("chanel");
                sampleRate = bundle.getInt("sample_rate");
                fileName = bundle.getString("file_name");
                fileName += ".wav";
                // A new recorder is made for each start and gets its file, channel and rate before
                // start() is called.
                setRecorder(new WAVRecorder(context));
                getRecorder().setFileName(fileName);
                getRecorder().setChannel(chanel);
                getRecorder().setSampleRate(sampleRate);
                getRecorder().start();
                beginRecording();
            } else {
                // Resume and pause use the recorder set by an earlier start command in this
                // service instance; recorder is assigned only in the start branch.
                if (action == resumeAction) {
                    getRecorder().resume();
                    showRecordingNotification();
                } else if (action == pauseAction) {
                    getRecorder().pause();
                    // The command put the bare placeholder in the recording notification's place.
                    showRecordingNotification();
                } else {
                    stopRecording(this);
                }
            }
        }
        // START_STICKY lets the system recreate the service after it is killed, which is the
        // null-intent case handled above.
        return START_STICKY;
    }

    public WAVRecorder recorder;

    public WAVRecorder getRecorder() {
        return recorder;
    }

    /**
     * Cancels any stopped notification, builds a recording notification whose form depends on the
     * keep-notification preference and the API level, and makes it the foreground notification
     * under NOTIFICATION_ID, replacing the placeholder.
     */
    public final void showRecordingNotification() {
        NotificationManagerCompat.from(context).cancel(RecorderService.NOTIFICATION_ID_STOP);
        Notification notification = null;
        PendingIntent contentIntent = UtilsFun.createPendingIntent(context);
        String channelID="id_chanel_recorder_v3_new";
        if (!SoundRecorderPreferenceActivity.getKeepNotification(context)) {
            NotificationCompat.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, channelID);
                builder.setContentIntent(contentIntent);
                builder.setPriority(4);
                builder.setSmallIcon(R.drawable.recordhot_48);
                builder.setTicker(getString(R.string.notification_recording));
                builder.setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                builder.setContentTitle(this.getString(R.string.app_name));
                builder.setContentText(getString(R.string.notification_recording));
                notification = builder.build();
                // Assigning rather than OR-ing replaces every flag the builder set with these two,
                // so the notification cannot be swiped away.
                notification.flags = Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_ONGOING_EVENT;

                // The channel is created after the notification is built but before
                // startForeground posts it, so it exists when the notification is shown.
                NotificationChannel channel = new NotificationChannel(
                        channelID, getString(R.string.notification_recording),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            } else {

                builder = new NotificationCompat.Builder(this, channelID);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(R.drawable.recordhot_48);
                builder.setTicker(getString(R.string.notification_recording));
                builder.setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                builder.setContentTitle(this.getString(R.string.app_name));
                builder.setContentText(getString(R.string.notification_recording));
                notification = builder.build();
                notification.flags = Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_ONGOING_EVENT;
            }
        } else {

            // When the preference is on, a minimal notification is used: a custom layout on 27 and
            // up, only the icon on its channel on 26, and a transparent icon below 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                createRecordingChannel();
                // Uses the notification_fake layout as the whole content view, with no title,
                // text, time or tap action.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_fake);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
                builder.setPriority(4);
                builder.setSmallIcon(R.drawable.recordhot_48);
                builder.setCustomContentView(remoteViews);
                builder.setTicker(getString(R.string.notification_recording));
                builder.setOngoing(true);
                notification = builder.build();

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // 26 rejects a foreground notification without a channel or a small icon.
                createRecordingChannel();
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
                builder.setSmallIcon(R.drawable.recordhot_48);
                notification = builder.build();
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
                builder.setContentIntent(contentIntent);
                builder.setPriority(Notification.PRIORITY_MIN);
                // A transparent small icon and minimum priority make the notification as
                // inconspicuous as this API level allows.
                builder.setSmallIcon(android.R.color.transparent, 0);
                notification = builder.build();
            }
        }
        // Runs on every path, so each call puts the service back in the foreground with whichever
        // notification was built above.
        startForeground(RecorderService.NOTIFICATION_ID, notification);

    }

    /**
     * Leaves the foreground and removes its notification. Then, only when the keep-notification
     * preference is off, posts a separate notification under NOTIFICATION_ID_STOP on the same
     * channel id as the recording notification.
     */
    public final void showStoppedNotification() {
        stopForegroundNotification();

        Notification notification = null;
        if (!SoundRecorderPreferenceActivity.getKeepNotification(context)) {
            String chanel_id = "id_chanel_recorder_v3_new";
            PendingIntent contentIntent = UtilsFun.createPendingIntent(context);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, chanel_id);
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(R.drawable.recordhot_48);
            builder.setTicker(getString(R.string.notification_stopped));
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(true);
            builder.setContentTitle(this.getString(R.string.app_name));
            builder.setContentText(getString(R.string.notification_stopped));
            notification = builder.build();
            // Replaces the ongoing flag set by setOngoing, so this notification can be dismissed
            // and is cleared when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(RecorderService.NOTIFICATION_ID_STOP, notification);
        }

    }

    /**
     * The extra keys here must match the ones onStartCommand reads. The file name is passed
     * without an extension, because ".wav" is appended in the service.
     */
    public static void startRecording(Context context, String fileName, int chanel, int sampleRate) {
        Intent intent = new Intent(context, RecordServiceWAV.class);
        intent.putExtra(key_action, startAction);
        intent.putExtra("file_name", fileName);
        intent.putExtra("chanel", chanel);
        intent.putExtra("sample_rate", sampleRate);
        ContextCompat.startForegroundService(context, intent);
    }

    public void setRecorder(WAVRecorder recorder) {
        this.recorder = recorder;
    }

    public static void setFileName(String fileName){
        RecordServiceWAV.fileName = fileName;
    }

    /**
     * Binding from inside the process returns the running service object itself.
     */
    public class LocalBinder extends Binder {
        public RecordServiceWAV getService() {
            return RecordServiceWAV.this;
        }
    }

    /**
     * Creates the same high-importance, silent channel as the non-preference recording branch.
     * Calling it again with the same id does not fail.
     */
    public final void createRecordingChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "id_chanel_recorder_v3_new";
            NotificationChannel channel = null;
            channel = new NotificationChannel(
                    CHANNEL_ID, getString(R.string.notification_recording),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
        }
    }
}
