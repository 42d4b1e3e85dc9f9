/*
 * Runs the main recording screen: it starts, pauses, resumes and stops audio capture in one of two
 * modes picked by a preference, WAV through RecordServiceWAV or otherwise through Recorder and
 * RecorderService, and reflects state kept in static RecorderService fields such as
 * STATE_RECORDING, count, the file path and the storage strings. While recording, a one-second
 * Timer shows elapsed time, file size and remaining storage, and stops recording if the save
 * folder disappears or if a WAV recording has less than 1 MB of free space. Broadcast receivers
 * registered in onCreate carry recording state, errors, conflicts and new file paths back to the
 * screen. Around this it loads banner, native and interstitial ads with fallback ad ids, and
 * offers rename, exit, permission and warning dialogs.
 */
package com.media.bestrecorder.audiorecorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.RemainingTimeCalculator;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdView;
import com.media.bestrecorder.audiorecorder.wav.RecordServiceWAV;
import com.dalnovex.visualizer.VisualizerView;
import com.util.lib.iap.IAPActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppInitializer;
import unnamed.NativeAd;
import unnamed.BroadcastActions;
import unnamed.AdListener;
import unnamed.PermissionUtil;
import unnamed.AdManager;
import unnamed.AdLoaderBuilder;
import unnamed.AdRequestBuilder;
import unnamed.AnimationEndListener;
import unnamed.BannerAdHelper;
import unnamed.LocalBroadcastHelper;
import unnamed.AdConfig;
import unnamed.InterstitialAds;
import unnamed.AdCallback;
import unnamed.InterstitialAd;
import unnamed.AdError;
import unnamed.AdLoadCallback;
import unnamed.VisualizerAnimation;
import unnamed.AdTimingHelper;
import unnamed.MailSender;

/**
 * Activity for the recorder screen; getInstance hands other code the most recently created
 * instance through the static instance field.
 */
public class MainActivity extends IAPActivity {

    public ImageView animImage;
    /**
     * Label placed before the remaining-storage figures, loaded from resources in onCreate.
     */
    public String storageInfo = "";
    /**
     * Private preference file in which deniedKey is set to -1 once a permission is denied with no
     * rationale to show; prepareRecording and showPermissionDialog then open the app settings
     * screen instead of asking again.
     */
    public String prefsName = "MAIN_RECORDER_SHAERING";
    public String deniedKey = "EXTRACT_SHARING_IS_DENIED_NOT_ASK";

    public ImageButton recordButton;
    public TextView fileSizeText;
    public VisualizerView visualizer;
    public LinearLayout fileListTab, settingTab;
    public TextView elapsedText, remainText;
    public ImageView infoImage;
    public ImageView playImage;
    public RelativeLayout pauseLayout;
    public ImageView pauseImage;
    /**
     * Assigned in onCreate, so it is null before the first onCreate and afterwards points at the
     * newest instance.
     */
    public static MainActivity instance;

    /**
     * Read from preferences in prepareRecording and used for MP3 remaining-time figures; it stays
     * 0 until that method first runs.
     */
    public int bitrate;

    /**
     * Base name without folder or extension, as returned by createRecordFileName; null when no
     * free name was found.
     */
    public String recordName;
    public Context context;
    public Activity activity;
    public String baseFileName;
    /**
     * Set by showRenameDialog to the name and extension of the file being renamed, and read back
     * as the old name when the rename is confirmed.
     */
    public String fileName;
    public String storagePath;

    /**
     * Static so that getRecordTimer, used by the incoming-call branch of recordingReceiver,
     * reaches the timer that startTimer last created.
     */
    public static Timer recordTimer;
    public static TimerTask recordTimerTask;

    public AdView bannerAd;
    /**
     * Number of failed banner loads so far; 1 and 2 select the first and second fallback ids in
     * loadBannerAd.
     */
    public int bannerRetryCount = 0;
    /**
     * Interstitial shown before the file list opens; null until loadListInterstitial gets an ad,
     * and set back to null after the last fallback fails.
     */
    public InterstitialAd interstitialAd = null;
    /**
     * Failed-load counters for the list and gift interstitials; each goes 0, 1, 2 as fallback ids
     * are tried and resets to 0 after the third failure.
     */
    public int listAdCount;
    public int giftAdCount;
    public ImageView adsGiftImage;
    public LinearLayout adsLayout;
    /**
     * True between onPause and onResume; onAudioData draws nothing while it is set.
     */
    public boolean inBackground = false;
    /**
     * Set when onBackPressed hands the press to MailSender; the next onResume then completes the
     * back press.
     */
    public boolean exitPending = false;
    /**
     * Lets the next onBackPressed go straight to the platform handler; showExitDialog sets it when
     * there is no banner to show.
     */
    public boolean backPressBypass = false;
    public NativeAd nativeAd;
    /**
     * 0 makes loadNativeAd use the first ad id; after one failure it is 1 and the second id is
     * used.
     */
    public int adRetryCount = 0;
    public AlertDialog exitDialog;

    /**
     * Each connection below stores the bound service and starts or stops its foreground state,
     * with mp3Connected and wavConnected tracking whether a binding is live.
     */
    public MainActivity() {
        new ServiceConnection() {
            // Casts the binder to the MP3 service binder; the cast assumes the connection was
            // bound to RecorderService.
            public void onServiceConnected(ComponentName className, IBinder binder) {
                RecorderService.Binder recorderBinder = (RecorderService.Binder) binder;
                recorderService = recorderBinder.getService();
                recorderService.startFgr();
                mp3Connected = true;
                Log.d("MainActivity", "Sam: Mp3 onServiceConnected");
            }

            // Uses the recorderService value stored by onServiceConnected, so it depends on that
            // callback having run first.
            public void onServiceDisconnected(ComponentName arg0) {
                recorderService.stopFgr();
                mp3Connected = false;
                Log.d("MainActivity", "Sam: Mp3 onServiceDisconnected");

            }
        };
        new ServiceConnection() {
            // Same pattern for the WAV service: the binder is cast to RecordServiceWAV.LocalBinder
            // and the service's foreground notification starts.
            public void onServiceConnected(ComponentName className, IBinder service) {
                RecordServiceWAV.LocalBinder binder = (RecordServiceWAV.LocalBinder) service;
                wavService = binder.getService();
                wavService.startForegroundNotification();
                wavConnected = true;
                Log.d("MainActivity", "Sam: Wav onServiceConnected");

            }

            public void onServiceDisconnected(ComponentName className) {
                wavService.stopForegroundNotification();
                wavConnected = false;
                Log.d("MainActivity", "Sam: Wav onServiceDisconnected");

            }
        };
    }

    /**
     * Returns the static timer, which is null until startTimer has run in some instance.
     */
    public static Timer getRecordTimer() {
        return recordTimer;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Unregisters the two local receivers registered in onCreate before finishing; the receivers
     * registered with registerReceiver are removed in onDestroy instead.
     */
    @Override
    public void finish() {
        LocalBroadcastHelper.getInstance(this)
                .unregisterReceiver(recordingReceiver);
        LocalBroadcastHelper.getInstance(this)
                .unregisterReceiver(fileReceiver);
        super.finish();
    }

    /**
     * A first press with permissions granted hands off to MailSender; if that returns true the
     * press is held until onResume, otherwise the exit dialog is shown. A press flagged by
     * backPressBypass skips all of this.
     */
    @Override
    public void onBackPressed() {
        if (backPressBypass) {
            // Cleared before calling super so that only one press passes through unchecked; any
            // exception from the platform handler is ignored.
            backPressBypass = false;
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
            return;
        }
        // Stays false when permissions are missing or the send throws, which leads to the exit
        // dialog.
        boolean mailSent = false;
        try {
            if (PermissionUtil.hasPermissions(this)) {
                String title = getResources().getString(R.string.title_mail);

                mailSent = MailSender.send(context,
                        1, "support@mail.example", title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mailSent) {
            showExitDialog();
        } else {
            // onResume checks this flag and then calls the platform back handler directly.
            exitPending = true;
        }
    }

    /**
     * Order matters: requestWindowFeature must run before setContentView, bindViews needs the
     * inflated layout, and remainingCalc must exist before updateRemainingStorage uses it. After
     * setup, the UI is restored to match a recording that may still be running in a service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        initIap();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;
        activity = this;
        instance = this;
        bindViews();

        // recordingStateReceiver switches the UI to the stopped-with-file state, and
        // conflictReceiver handles a clash with another recorder; both stay registered until
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.media.bestrecorder.audiorecorder.broadcast");
        registerReceiver(recordingStateReceiver, intentFilter);

        IntentFilter conflictFilter = new IntentFilter("com.media.bestrecorder.audiorecorder.broadcast.conflict");
        registerReceiver(conflictReceiver, conflictFilter);

        storagePath = Environment.getExternalStorageDirectory()
                .toString();
        UtilsFun.creatFolderExtSDCard(context, storagePath);
        // Copies the save folder chosen in preferences into the static field that onResume and
        // updateRemainingStorage compare with the SD card path.
        RecorderService.pathLocationTemp = SoundRecorderPreferenceActivity.getChangSavePath(context);
        storageInfo = getString(R.string.storage_infomation_fix);
        remainingCalc = new RemainingTimeCalculator();
        recorder = new Recorder(context);

        // Local broadcasts deliver recorder state, errors, incoming-call stops and new file paths;
        // they are unregistered in finish.
        LocalBroadcastHelper.getInstance(MainActivity.this)
                .registerReceiver(recordingReceiver, new IntentFilter("com.android.misoundrecorder.broadcast"));
        LocalBroadcastHelper.getInstance(MainActivity.this)
                .registerReceiver(fileReceiver, new IntentFilter(BroadcastActions.FILE_ACTION));

        // The method catches its own failures inside each branch, but the path arithmetic before
        // them can still throw; on Android M and later that sends the user to the app's settings
        // screen.
        try {
            updateRemainingStorage();
        } catch (Exception e1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openAppSettings();
            }
        }

        // When the activity is recreated during a recording, the timer, blink and visualizer are
        // brought back in line with the service state.
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {

            if (RecorderService.isRecording()) {
                // Any pause state other than 3 counts as still running and restarts the timer; 3
                // leads to the frozen display with the blinking pause button.
                if (RecordServiceWAV.getInstance().getRecorder().isPauseState() != 3) {
                    startTimer();
                    visualizer.setFrozen(false);
                } else {
                    // Paused display: elapsed time and file size are shown once from the current
                    // count, and toggleBlink(0) starts the blinking.
                    elapsedText.setText(BannerAdHelper.formatTime(RecorderService.count) + "");
                    fileSizeText.setText(formatFileSize(UtilsFun.getFileSize(context, 0)) + "");
                    toggleBlink(0);
                    visualizer.setFrozen(true);
                }
                playImage.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.btn_stop_recorder);
            } else {
                pauseImage.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.btn_start_recorder);
            }
        } else {
            if (RecorderService.isRecording()) {
                // STATE_RECORDING holds the current state and is compared with the pause constant.
                if (RecorderService.STATE_RECORDING != RecorderService.STATE_PAUSE) {
                    startTimer();
                    visualizer.setFrozen(false);
                } else {

                    elapsedText.setText(BannerAdHelper.formatTime(RecorderService.count) + "");
                    fileSizeText.setText(formatFileSize(UtilsFun.getFileSize(context, 0)) + "");
                    toggleBlink(0);
                    visualizer.setFrozen(true);
                }
                playImage.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.btn_stop_recorder);
            } else {
                pauseImage.setVisibility(View.INVISIBLE);
                recordButton.setImageResource(R.drawable.btn_start_recorder);
            }
        }
        // A null path throws on isEmpty before the null test is reached; the catch then hides the
        // play button too, so both null and empty paths hide it.
        try {
            if (RecorderService.getFilePath()
                    .isEmpty()
                    || RecorderService.getFilePath() == null) {
                playImage.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            playImage.setVisibility(View.INVISIBLE);
        }
        // Request code 2368 is used for general permission prompts; only 2369, used by
        // startRecording, is handled in onRequestPermissionsResult.
        PermissionUtil.checkAndRequest(this, 2368);
        try {
            AppInitializer.init(context);
        } catch (Exception e) {
        }

        adsGiftImage = (ImageView) findViewById(R.id.ads_gift);
        if (adsGiftImage != null) {
            // Shows the gift interstitial if one is ready, and hides the icon either way;
            // loadGiftInterstitial shows it again when a new ad loads.
            adsGiftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AdManager.isGiftAdReady(MainActivity.this)) {
                        InterstitialAds.giftAd.show(MainActivity.this);
                    }
                    adsGiftImage.setVisibility(View.INVISIBLE);
                }
            });
        }

        // Posted 10 ms later so that ad loading runs after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadAds();
            }
        }, 10);

    }

    /**
     * Unregisters the receivers registered with registerReceiver in onCreate and releases any
     * banner and native ad.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        unregisterReceiver(recordingStateReceiver);
        unregisterReceiver(conflictReceiver);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        inBackground = true;
        // While a recording continues in the background its notification is kept; otherwise it is
        // removed.
        if (!RecorderService.isRecording()) {
            cancelRecordNotification();
        }
        super.onPause();
    }

    /**
     * Only code 2369 from startRecording is handled. A denied permission whose rationale may not
     * be shown stores -1 under deniedKey, so later prompts open app settings. Recording starts
     * only if nothing was denied that way and all permissions are now granted; otherwise the
     * permission dialog is shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        if (requestCode == 2369) {
            for (int idx = 0; idx < permissions.length; idx++) {
                String p = permissions[idx];
                if (grantResults[idx] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(p);
                    if (!showRationale) {
                        getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                                .putInt(deniedKey, -1)
                                .commit();
                        denied = true;
                    }
                }
            }
            if (!denied && PermissionUtil.hasPermissions(this)) {
                startRecording();
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * Checks that the last file still exists, refreshes the remaining-storage text, completes a
     * deferred back press and shows or hides the gift icon.
     */
    @Override
    public void onResume() {
        inBackground = false;
        String filePath = RecorderService.getFilePath();
        // In WAV mode the WAV service's file name replaces the MP3 path.
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            filePath = RecordServiceWAV.getFileName();
        }
        if (filePath != null) {
            if (RecorderService.isRecording()) {
                // During a recording the file is checked under its .temp name: a path ending in
                // "a.wav" is looked up as "a.temp".
                filePath = filePath.replace(".wav", ".temp");

            }
            // When the file is gone, the play button and the time and size texts are reset.
            if (!new File(filePath).exists()) {
                playImage.setVisibility(View.INVISIBLE);
                elapsedText.setText("00:00");
                fileSizeText.setText("0 Kb");
            }
        }

        if (!RecorderService.isCantCalFreeSpace) {
            remainText.setVisibility(View.VISIBLE);
        }
        UtilsFun.checkSpaceAndSaveValue(context, storagePath, bitrate);
        // zExt is pathExtSDCard with the length of the file_path resource cut from its end; with a
        // 20-character card path and an 8-character resource, it is the first 12 characters.
        String pathExtSDCardName = getResources().getString(R.string.file_path);
        String zExt = "";
        if (RecorderService.pathExtSDCard != null) {
            zExt = RecorderService.pathExtSDCard.substring(0,
                    (RecorderService.pathExtSDCard.length() - pathExtSDCardName.length()));
        }

        // The SD card figures are shown when the save folder equals the card path or lies under
        // zExt; otherwise the internal storage figures are shown.
        String memoryInfo;
        if (RecorderService.pathExtSDCard != null && (RecorderService.pathLocationTemp.equals(RecorderService
                .pathExtSDCard) || RecorderService.pathLocationTemp.contains(zExt))) {
            memoryInfo = RecorderService.storageMemorySDCard + "" + RecorderService.storageTimeSDCard;
        } else {
            memoryInfo = RecorderService.storageMemory + "" + RecorderService.storageTime;
        }
        remainText.setText(storageInfo + " " + memoryInfo);


        BannerAdHelper.onActivityResumed(this);
        super.onResume();
        // Called on super, not on this class, so the MailSender branch of onBackPressed is not
        // entered again.
        if (exitPending) {
            super.onBackPressed();
        }

        if (AdManager.isGiftAdReady(this)) {
            adsGiftImage.setVisibility(View.VISIBLE);
        }else
            adsGiftImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Resets the screen to idle after a conflict broadcast, deletes the file for the current mode
     * and warns the user. The WAV branch also clears the recording flag, the texts and the
     * notification.
     */
    public final void showConflictState() {
        pauseImage.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        recordButton.setImageResource(R.drawable.btn_start_recorder);
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        // If recordTimer is null, cancel throws and count is left unchanged, since both calls
        // share this try.
        try {
            recordTimer.cancel();
            RecorderService.count = 0;
        } catch (Exception e) {

        }
        visualizer.clearRenderers();
        visualizer.setFrozen(false);

        String file_name;
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            file_name = RecordServiceWAV.getFileName();
            RecorderService.STATE_RECORDING = RecorderService.STATE_START;
            RecorderService.setRecording(false);
            playImage.setVisibility(View.INVISIBLE);
            elapsedText.setText("00:00");
            fileSizeText.setText("0 Kb");
            cancelRecordNotification();
        } else {
            file_name = RecorderService.getFilePath();
        }

        File file1 = new File(file_name);
        if (file1.exists()) {
            file1.delete();
        }
        String notificationWARNING = getResources().getString(R.string.noti_conflict_recorder);
        showWarningDialog(context.getString(R.string.title_warning), notificationWARNING);
    }

    /**
     * Idle state after a finished recording: record button shown as start, play visible,
     * visualizer cleared and running.
     */
    public final void showRecordingState() {

        pauseImage.setVisibility(View.INVISIBLE);
        playImage.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.btn_start_recorder);
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        visualizer.clearRenderers();
        visualizer.setFrozen(false);
    }

    /**
     * Clears the static "cannot compute free space" flag; updateRemainingStorage returns early
     * while it is set, so prepareRecording is what clears it after a good disk-space check.
     */
    public void clearFreeSpaceWarning() {
        RecorderService.isCantCalFreeSpace = false;
        remainText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the flag and hides the remaining-storage text; every later updateRemainingStorage call
     * then returns 0 at once until the flag is cleared.
     */
    public void markFreeSpaceUnavailable() {
        RecorderService.isCantCalFreeSpace = true;
        remainText.setVisibility(View.INVISIBLE);

    }

    public BroadcastReceiver conflictReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConflictState();
        }
    };

    public BroadcastReceiver recordingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRecordingState();
        }
    };

    /**
     * The phone-storage button resets the save folder preference to the default path; close only
     * dismisses. Touches outside the dialog do not close it.
     */
    public final Dialog showSdCardDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_check_sdcard);

        TextView btnPhoneStorage = (TextView) dialog.findViewById(R.id.btn_phone_storage);
        btnPhoneStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundRecorderPreferenceActivity.setChangSavePath(context, SoundRecorderPreferenceActivity
                        .getPathDefault(context));
                dialog.dismiss();
            }
        });
        TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Looks up views, attaches click listeners and applies size-based layout; the layout listeners
     * record screen positions used by animateRecordIcon.
     */
    public final void bindViews() {
        animImage = (ImageView) findViewById(R.id.image_animation);
        recordButton = (ImageButton) findViewById(R.id.btn_record_start);
        // Each listener removes itself on its first call, so the position is captured once after
        // the first layout; until then startLocation and tabLocation hold zeros.
        recordButton.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recordButton.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        recordButton.getLocationOnScreen(startLocation);
                    }
                });
        fileSizeText = (TextView) findViewById(R.id.tv_record_file_size);
        visualizer = (VisualizerView) findViewById(R.id.visualizerView);
        fileListTab = (LinearLayout) findViewById(R.id.tab_file_list);
        fileListTab.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fileListTab.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        fileListTab.getLocationOnScreen(tabLocation);
                    }
                });
        settingTab = (LinearLayout) findViewById(R.id.tab_setting);
        pauseImage = (ImageView) findViewById(R.id.btn_pause_record);
        playImage = (ImageView) findViewById(R.id.btn_play_current_record);
        elapsedText = (TextView) findViewById(R.id.tv_elapse_time);
        remainText = (TextView) findViewById(R.id.recoder_remain);
        pauseLayout = (RelativeLayout) findViewById(R.id.layout_pause_record);
        adsLayout = (LinearLayout) findViewById(R.id.ln_ads);

        recordButton.setOnClickListener(onRecordClick);
        fileListTab.setOnClickListener(onFileListClick);
        settingTab.setOnClickListener(onSettingClick);
        pauseImage.setOnClickListener(onPauseClick);
        playImage.setOnClickListener(onPlayClick);

        infoImage = (ImageView) findViewById(R.id.image_info);
        infoImage.setOnClickListener(onInfoClick);
        pauseLayout.setOnClickListener(onPauseClick);

        setupLayoutParams();
        adjustLayoutForSmallScreen();
    }

    // Hides the ad area on screens shorter than 480dp.
    public final void adjustLayoutForSmallScreen() {
        // Height in dp is pixels divided by density: 1920 px at 3.0 gives 640 and keeps the ad
        // area, while 800 px at 2.0 gives 400 and hides it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if ((int) (metrics.heightPixels / metrics.density) < 480) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * isDestroyed exists only from API 17, so older versions check isFinishing alone.
     */
    public final boolean isFinishingOrDestroyed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        } else {
            return isFinishing();
        }
    }

    /**
     * Starts the list interstitial, the native banner, the gift interstitial and the exit-dialog
     * banner, each with its own fallback ids; any exception stops the remaining loads and is
     * ignored.
     */
    public final void loadAds() {
        if (!AdManager.isAdsEnabled(this)) return;
        try {
            loadListInterstitial(getString(R.string.inter_open_list_0));

            // The native ad is loaded from a posted task into the ll_ads container, with two ids
            // so that one retry is possible.
            new Handler().post(() -> loadNativeAd(
                    new int[]{
                            R.string.native_banner_common_0,
                            R.string.native_banner_common_1
                    },
                    R.layout.layout_ads_common_bottom,
                    findViewById(R.id.ll_ads)
            ));

            loadGiftInterstitial(getString(R.string.inter_gift_0));

            loadBannerAd(getString(R.string.banner_med_exit_dialog_0));

        } catch (Exception ignored) {
        }

    }

    /**
     * Opens the info screen only when PermissionUtil.checkAndRequest returns true; otherwise the
     * click does nothing more.
     */
    public View.OnClickListener onInfoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PermissionUtil.checkAndRequest(MainActivity.this, 2368)) {
                return;
            }
            Intent infoIntent = new Intent(MainActivity.this, InfoActivity.class);
            startActivity(infoIntent);
        }
    };

    public View.OnClickListener onFileListClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PermissionUtil.checkAndRequest(MainActivity.this, 2368)) {
                return;
            }

            // When pacing allows and an interstitial is loaded, the ad is shown and the click ends
            // here; the list is then opened from the ad's onAdDismissed callback in
            // loadListInterstitial.
            if (AdTimingHelper.canShowListAd(getActivityContext())) {
                if (interstitialAd != null && AdManager.isAdsEnabled(MainActivity.this)) {
                    interstitialAd.show(MainActivity.this);
                    return;
                }
            }

            Intent fileListIntent = new Intent(MainActivity.this, ListFileActivity.class);
            startActivity(fileListIntent);

        }
    };

    public View.OnClickListener onSettingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PermissionUtil.checkAndRequest(MainActivity.this, 2368)) {
                return;
            }
            Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(settingIntent);
        }
    };

    /**
     * Both pause controls are disabled for 700 ms to absorb repeated taps; taps while nothing is
     * recording only trigger that delay.
     */
    public View.OnClickListener onPauseClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            pauseLayout.setEnabled(false);
            pauseImage.setEnabled(false);
            pauseImage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pauseImage.setEnabled(true);
                    pauseLayout.setEnabled(true);
                }
            }, 700);
            if (RecorderService.isRecording()) {
                if (RecorderService.STATE_RECORDING != RecorderService.STATE_PAUSE) {

                    pauseRecording();
                } else {
                    resumeRecording();
                }
            }
        }
    };

    /**
     * Plays the last recording, using the MP3 path first and the WAV service's name when that is
     * null; nothing happens if the file does not exist.
     */
    public View.OnClickListener onPlayClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String file_name = RecorderService.getFilePath();
            if (file_name == null) {
                file_name = RecordServiceWAV.getFileName();
            }

            if (file_name != null) {

                File f = new File(file_name);
                if (f.exists()) {
                    Intent intent_play_mp3 = new Intent(context, FilePlayActivity2.class);
                    intent_play_mp3.putExtra("extra_string_file_path", file_name);
                    startActivity(intent_play_mp3);
                }
            }

        }
    };

    /**
     * Margins scale with the star background bitmap, which must be a BitmapDrawable for the casts
     * to work. For a 410x380 bitmap: text top margin 410/2.05 = 200, record button bottom margin
     * 410/8.1 = 50, play right and pause left margins 380/1.9 = 200.
     */
    public final void setupLayoutParams() {
        Drawable drawable = getResources().getDrawable(R.drawable.bg_btn_star);
        int height = ((BitmapDrawable) drawable).getBitmap()
                .getHeight();
        int width = ((BitmapDrawable) drawable).getBitmap()
                .getWidth();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int margin = (Double.valueOf(height / 2.05)).intValue();
        params.setMargins(0, margin, 0, 0);

        // One LayoutParams object is shared by both text views, so they always get the same top
        // margin.
        fileSizeText.setLayoutParams(params);
        elapsedText.setLayoutParams(params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        margin = (Double.valueOf(height / 8.1)).intValue();
        params.setMargins(0, 0, 0, margin);

        recordButton.setLayoutParams(params);


        margin = (Double.valueOf(width / 1.9)).intValue();

        RelativeLayout.LayoutParams paramsPlay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPlay.setMargins(0, 0, margin, 0);

        playImage.setLayoutParams(paramsPlay);

        RelativeLayout.LayoutParams paramsPause = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPause.setMargins(margin, 0, 0, 0);

        pauseLayout.setLayoutParams(paramsPause);
    }

    /**
     * Fade transition applied only from Lollipop on; failures are ignored.
     */
    public final void applyTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces any earlier timer and task, then ticks at once and every 1000 ms. The Timer thread
     * only posts work to the UI thread, where views are updated.
     */
    public final void startTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = null;
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
        recordTimer = new Timer();
        recordTimerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The count is shown before it is incremented, so the display lags the
                        // counter by one tick.
                        elapsedText.setText(BannerAdHelper.formatTime(RecorderService.count) + "");
                        fileSizeText.setText(formatFileSize(UtilsFun.getFileSize(context, RecorderService.count)) + "");
                        // If the save folder disappears during a recording, the recording is
                        // stopped and the tick ends without touching storage or the counter.
                        if (RecorderService.isRecording() && !UtilsFun.folderIsExists()) {
                            stopRecording();
                            elapsedText.setText("00:00");
                            return;
                        }

                        // May also stop a WAV recording through checkLowStorage when free space
                        // falls under 1 MB.
                        updateRemainingStorage();
                        RecorderService.count++;
                    }
                });
            }
        };
        recordTimer.scheduleAtFixedRate(recordTimerTask, 0, 1000);
    }

    /**
     * Re-enters onBackPressed after 150 ms; showExitDialog sets backPressBypass first so this call
     * goes straight to the platform.
     */
    public final void delayedBackPress() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 150);
    }

    /**
     * The dialog is shown only when a banner exists; without one the activity exits through
     * delayedBackPress. The banner is moved into the dialog's container by attachAdView.
     */
    public final void showExitDialog() {
        if (bannerAd == null) {
            backPressBypass = true;
            delayedBackPress();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);

        View checkBoxView = getLayoutInflater().inflate(R.layout.dialog_exit_app_3, null);

        LinearLayout ll = (LinearLayout) checkBoxView.findViewById(R.id.ll_ads_container_exit);
        attachAdView(this, ll, bannerAd);

        CheckBox never_ask = (CheckBox) checkBoxView.findViewById(R.id.cb_never_show_again);
        // Stores the checkbox state in its own preference file each time it changes.
        never_ask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences("EXIT_APP_PREF_voice_recorder", MODE_PRIVATE)
                        .edit();
                editor.putBoolean("EXIT_APP_SEL_voice_recorder", isChecked);
                editor.apply();
            }
        });

        builder.setView(checkBoxView);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // exitDialog is the field assigned below, so it is set by the time the button can
                // be pressed.
                exitDialog.dismiss();
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * Fallback chain: the first failure loads id _1, the second loads id _2, the third resets the
     * counter and clears bannerAd. A success resets the counter and shows the view.
     */
    public final void loadBannerAd(String adId) {

        if (!AdManager.isAdsEnabled(this)) return;

        bannerAd = AdManager.loadBanner(getActivityContext(), adId, new AdListener() {
            @Override
            public void onAdFailedToLoad(AdError error) {
                super.onAdFailedToLoad(error);
                // The callback reads the field, which holds the view returned by the latest
                // loadBanner call.
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.GONE);
                }

                // A failed view is removed from its parent so that showExitDialog attaches the
                // retried view instead.
                if (bannerRetryCount < 2) {
                    if (bannerAd != null && bannerAd.getParent() != null) {
                        ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
                    }
                    bannerRetryCount++;

                    if (bannerRetryCount == 1) {
                        loadBannerAd(getString(R.string.banner_med_exit_dialog_1));
                    } else if (bannerRetryCount == 2) {
                        loadBannerAd(getString(R.string.banner_med_exit_dialog_2));
                    }
                } else {
                    bannerRetryCount = 0;
                    bannerAd = null;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetryCount = 0;
                if (bannerAd != null) {
                    bannerAd.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Moves adView into adContainer: any old parent has all its views removed, then the container
     * is shown, cleared and filled. Does nothing for a null view or when ads are off; exceptions
     * are ignored.
     */
    public static void attachAdView(Context context, ViewGroup adContainer, AdView adView) {
        try {
            if (adView == null || !AdManager.isAdsEnabled(context)) return;

            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }

            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        } catch (Exception ignored) {

        }
    }

    /**
     * Skips loading while pacing says a list ad may not be shown yet. Same three-id fallback as
     * the banner, using listAdCount.
     */
    public final void loadListInterstitial(String adId) {

        if (!AdManager.isAdsEnabled(this)) return;
        if (!AdTimingHelper.canShowListAd(getActivityContext())) return;

        AdManager.loadInterstitial(getActivityContext(), adId, new AdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                super.onAdFailedToLoad(error);
                if (listAdCount < 2) {
                    listAdCount++;

                    if (listAdCount == 1) {
                        loadListInterstitial(MainActivity.this.getString(R.string.inter_open_list_1));

                    } else if (listAdCount == 2) {
                        loadListInterstitial(MainActivity.this.getString(R.string.inter_open_list_2));

                    }
                } else {
                    interstitialAd = null;
                    listAdCount = 0;
                }
            }
        }, new AdCallback() {
            // Opens the file list after the ad closes, completing the click that showed it.
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                Intent fileListIntent = new Intent(MainActivity.this, ListFileActivity.class);
                startActivity(fileListIntent);
            }

            @Override
            public void onAdShown() {
                super.onAdShown();
                // Records the show time that AdTimingHelper.canShowListAd uses for pacing.
                AdTimingHelper.setListAdTime(getActivityContext(), System.currentTimeMillis());
            }
        });
    }

    /**
     * Clears nativeAd first so a failed load leaves none. In test mode the test id is used;
     * otherwise adRetryCount picks resIds[0] or resIds[1]. With two ids a failure retries once
     * with the second and a second failure gives up; with one id it gives up at once.
     */
    public void loadNativeAd(final int[] resIds, final int layoutId, final ViewGroup container) {
        this.nativeAd = null;
        if (resIds.length <= 0) {
            return;
        }
        if (!AdManager.isAdsEnabled(this)) {
            return;
        }
        if (container == null) return;

        String adId;
        if (AdConfig.testMode) {
            adId = getString(R.string.native_test_id);
        } else {
            if (adRetryCount == 0) {
                adId = getString(resIds[0]);
            } else {
                if (resIds.length > 1) {
                    adId = getString(resIds[1]);
                } else {
                    adId = getString(resIds[0]);
                }
            }
        }

        AdLoaderBuilder.Builder builder = new AdLoaderBuilder.Builder(this, adId);
        builder.forNativeAd(new NativeAd.OnLoadedListener() {
            public void onLoaded(NativeAd ad) {
                // If the activity closed while loading, the ad is destroyed and nothing is shown.
                if (isFinishingOrDestroyed()) {
                    if (ad != null) {
                        try {
                            ad.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                // Ads may have been turned off during the load, in which case the ad is destroyed
                // rather than shown.
                if (!AdManager.isAdsEnabled(MainActivity.this)) {
                    nativeAd = null;
                    if (ad != null) {
                        ad.destroy();
                    }
                    return;
                }
                nativeAd = ad;
                AdManager.showNativeAd(MainActivity.this, ad, layoutId, container);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(AdError error) {
                super.onAdFailedToLoad(error);

                if (adRetryCount < 1) {
                    if (resIds.length > 1) {
                        adRetryCount++;
                        loadNativeAd(resIds, layoutId, container);
                    } else {
                        adRetryCount = 0;
                        nativeAd = null;
                    }
                } else {
                    adRetryCount = 0;
                    nativeAd = null;
                }
            }
        });
        // Requests a single ad.
        builder.build().loadAds(new AdRequestBuilder.Builder().build(), 1);
    }

    /**
     * Opens this app's details settings, falling back to the general apps settings list if that
     * screen cannot be found.
     */
    public void openAppSettings() {
        String pkg = getApplicationContext().getPackageName();

        try {
            // Open the details settings screen for this app
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + pkg));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Open the general apps settings
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    /**
     * Hides the gift icon and clears the shared gift ad before loading, so the icon appears only
     * once a new ad has loaded. Same three-id fallback as the banner, using giftAdCount.
     */
    public final void loadGiftInterstitial(String adId) {
        if (adsGiftImage != null) {
            adsGiftImage.setVisibility(View.INVISIBLE);
        }

        InterstitialAds.giftAd = null;

        if (!AdManager.isAdsEnabled(context)) return;

        AdManager.loadInterstitial(getActivityContext(), adId, new AdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                InterstitialAds.giftAd = ad;
                giftAdCount = 0;
                if (adsGiftImage != null) {
                    adsGiftImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                super.onAdFailedToLoad(error);
                if (giftAdCount < 2) {
                    giftAdCount++;
                    if (giftAdCount == 1) {
                        loadGiftInterstitial(getString(R.string.inter_gift_1));
                    } else if (giftAdCount == 2) {
                        loadGiftInterstitial(getString(R.string.inter_gift_2));
                    }

                } else {
                    InterstitialAds.giftAd = null;
                    giftAdCount = 0;
                    if (adsGiftImage != null) {
                        adsGiftImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, new AdCallback() {
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                try {
                    // After a gift ad closes, loading starts again from the first gift id.
                    loadGiftInterstitial(getString(R.string.inter_gift_0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdShown() {
                super.onAdShown();
                AdTimingHelper.setGiftAdTime(getActivityContext(), System.currentTimeMillis());
            }
        });
    }

    /**
     * Starts recording when idle. When recording, it stops the blinking and the recording, then
     * either saves at once with a toast and the fly-to-list animation, or opens the rename dialog,
     * whose dismissal runs the animation.
     */
    public View.OnClickListener onRecordClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!RecorderService.isRecording()) {
                startRecording();
            } else {
                toggleBlink(1);
                stopRecording();

                if (!SoundRecorderPreferenceActivity.getAskForNewName(context)) {
                    UtilsFun.sendBroadcastFile(context, RecorderService.getFilePath());
                    animateRecordIcon(animImage);
                    if (UtilsFun.isContextValid(context)) {
                        // The toast shows only the part of the path after the last separator, e.g.
                        // "rec_3.mp3" for "/a/b/rec_3.mp3".
                        Toast.makeText(context, getString(R.string.file) + " " + RecorderService.getFilePath()
                                .substring(RecorderService.getFilePath()
                                        .lastIndexOf(File.separator) + 1) + " " + getString(R.string.file_was_saved), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    showRenameDialog(RecorderService.getFilePath(), true);
                }
            }

        }
    };

    /**
     * Splits the path: "/a/b/rec_3.mp3" gives folder "/a/b", old name "rec_3.mp3", extension
     * ".mp3" and editable name "rec_3". A custom folder, when set, replaces the folder taken from
     * the path. Every way of closing the dialog runs the icon animation.
     */
    public final void showRenameDialog(final String filePath, final boolean isStopRecording) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_rename_file_main);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animateRecordIcon(animImage);
            }
        });

        TextView btnSend = (TextView) dialog.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        final EditText editFileName = (EditText) dialog.findViewById(R.id.edt_file_name);
        if (editFileName != null) {
            editFileName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        String folderName = filePath.substring(0, filePath.lastIndexOf("/"));

        if (BannerAdHelper.hasCustomFolder()) {
            folderName = BannerAdHelper.getCustomFolder();
        }
        final String folderNameFinal = folderName;
        final String oldFileName = fileName = filePath.substring(filePath.lastIndexOf("/") + 1).toString();
        final String extension = oldFileName.substring(oldFileName.lastIndexOf("."));
        final String nameEncode = oldFileName.substring(0, oldFileName.lastIndexOf("."));

        editFileName.setText(nameEncode);
        editFileName.setSelection(nameEncode.length());

        final TextView checkBoxAsk = (TextView) dialog.findViewById(R.id.check_box_ask);

        boolean isAskForName = SoundRecorderPreferenceActivity.getAskForNewName(context);
        if (!isAskForName) {
            checkBoxAsk.setVisibility(View.GONE);
        }
        // The icon is chosen from the value before it is flipped: when asking was on, the checked
        // icon is shown and asking is turned off.
        checkBoxAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAskForNewName = SoundRecorderPreferenceActivity.getAskForNewName(context);
                if (isAskForNewName) {
                    checkBoxAsk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_box, 0, 0, 0);
                } else {
                    checkBoxAsk.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_box, 0, 0, 0);
                }
                SoundRecorderPreferenceActivity.setAskForNewName(context, !isAskForNewName);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BannerAdHelper.hideKeyboard(context, editFileName);
                final String oldName = fileName;
                final String newName = editFileName.getText()
                        .toString();

                // An unchanged name needs no rename; the file is only broadcast and the dialog
                // closes.
                if (newName.equals(nameEncode)) {
                    UtilsFun.sendBroadcastFile(context, filePath);
                    if (UtilsFun.isContextValid(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getString(R.string.file) + " " + oldName + " " +
                                getString(R.string.file_was_saved), Toast.LENGTH_SHORT)
                                .show();
                    }
                    dialog.dismiss();
                    return;
                }
                String fileName = UtilsFun.cutSpaceCharFirst(newName);
                boolean isBlank = UtilsFun.isBlank(fileName);

                // A blank name shows a toast and leaves the dialog open for another try.
                if (isBlank) {
                    if (UtilsFun.isContextValid(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.can_not_rename), Toast
                                .LENGTH_SHORT)
                                .show();

                    }
                    return;
                }
                // The leading slash joins folder and name: "/a/b" + "/talk.mp3".
                String newFilepath = "/" + fileName + extension;
                File checkfile = new File(folderNameFinal + newFilepath);
                // An existing target is never overwritten; a warning is shown and the dialog stays
                // open.
                if (checkfile.exists()) {
                    String warning = getString(R.string.title_warning);
                    String mess = getString(R.string.title_warning_file_exist);
                    showWarningDialog(warning, mess);
                    return;
                }

                boolean statusReplace = BannerAdHelper.renameFile(folderNameFinal, oldName, newFilepath);
                if (!statusReplace) {
                    String notification = context.getString(R.string.title_warning);
                    String title_notification = context.getString(R.string.cannot_rename);
                    showWarningDialog(notification, title_notification);
                } else {

                    // Both services get the new path so that play and later renames use it;
                    // broadcasts go out for both the new and the old path.
                    String newFile = folderNameFinal + newFilepath;
                    RecorderService.setFilePath(newFile);
                    RecordServiceWAV.setFileName(newFile);


                    UtilsFun.sendBroadcastFile(MainActivity.this, newFile);
                    UtilsFun.sendBroadcastFile(MainActivity.this, filePath);
                    if (UtilsFun.isContextValid(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getString(R.string.file) + " " + newFile + " " +
                                getString(R.string.file_was_saved), Toast.LENGTH_SHORT)
                                .show();
                    }

                    // Undoes the prefix counter step taken in createRecordFileName, with a floor
                    // of 0: 4 becomes 3, and 0 stays 0.
                    int counter = (SoundRecorderPreferenceActivity.getCountPrefixFile(context) - 1) >= 0 ?
                            (SoundRecorderPreferenceActivity.getCountPrefixFile(context) - 1) : 0;
                    SoundRecorderPreferenceActivity.setCountPrefixFile(context, counter);
                }
                // Reached after both a successful and a failed rename; the blank-name and
                // existing-file cases returned earlier.
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel keeps the file under its current name and broadcasts both the given path
                // and the service's current path.
                UtilsFun.sendBroadcastFile(context, filePath);
                BannerAdHelper.hideKeyboard(context, editFileName);
                UtilsFun.sendBroadcastFile(context, RecorderService.getFilePath());
                dialog.dismiss();
            }
        });

        dialog.show();
        BannerAdHelper.showKeyboard(MainActivity.this, editFileName);
    }

    /**
     * In WAV mode the service is told to pause; in MP3 mode only the static flags change. The
     * timer stops with the counter kept, the pause button starts blinking and the visualizer
     * freezes. recordTimer must already exist.
     */
    public void pauseRecording() {
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {

            RecordServiceWAV.sendPause(MainActivity.this);
        }
        RecorderService.FLAG_ON_PAUSE_STATE = true;
        RecorderService.STATE_RECORDING = RecorderService.STATE_PAUSE;
        recordTimer.cancel();
        toggleBlink(0);
        visualizer.setFrozen(true);

    }

    /**
     * Also used by startRecording to enter the running state: flags reset, the timer restarts from
     * the current count, the blinking stops and the stop and pause buttons are shown.
     */
    public void resumeRecording() {
        RecorderService.FLAG_ON_PAUSE_STATE = false;
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        visualizer.setFrozen(false);

        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            RecordServiceWAV.sendResume(this);
        }

        startTimer();

        toggleBlink(1);
        pauseImage.setVisibility(View.VISIBLE);
        recordButton.setImageResource(R.drawable.btn_stop_recorder);

    }

    // Stops a WAV recording once less than 1 MB of storage is left.
    public final void checkLowStorage(long storage) {
        // 1024 * 1024 is 1,048,576 bytes; only a running WAV recording is stopped this way.
        if (storage < (1024 * 1024) && SoundRecorderPreferenceActivity.getIsWav(context) && RecorderService
                .isRecording()) {

            playImage.setVisibility(View.VISIBLE);
            pauseImage.setVisibility(View.INVISIBLE);
            recordButton.setImageResource(R.drawable.btn_start_recorder);

            RecorderService.setRecording(false);
            RecordServiceWAV.stopRecording(context);
            try {
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                if (recorder != null) {
                    recorder.stopTimerWav();
                    recorder.stopRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stopped file's name is copied into RecorderService so that play and rename can
            // find it.
            final String file_name = RecordServiceWAV.getFileName();

            RecorderService.setFilePath(file_name);
            RecorderService.STATE_RECORDING = RecorderService.STATE_START;
            visualizer.clearRenderers();
            visualizer.setFrozen(false);
            visualizer.init();
            elapsedText.setText("00:00");
            // The record button stays disabled until the delayed task below, 300 ms later.
            recordButton.setEnabled(false);
            if (UtilsFun.isContextValid(context)) {
                Toast.makeText(context, getResources().getString(R.string.notification_full_memory), Toast
                        .LENGTH_LONG)
                        .show();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recordButton.setEnabled(true);
                    if (file_name != null) {
                        File fileTemp = new File(file_name);

                        // A file under 1024 bytes is deleted as too small to keep.
                        if (fileTemp.exists() && fileTemp.length() < 1024) {
                            boolean sts = fileTemp.delete();
                            Log.e("Main", "Sam: delete file " + sts);
                        }
                    }

                }
            }, 300);

        }
    }

    /**
     * Returns free bytes, or 0 when free space is flagged as unknown or cannot be read; the flag
     * is set on any failure. Both branches also refresh the storage text and run the low-storage
     * check.
     */
    public final long updateRemainingStorage() {
        if (RecorderService.isCantCalFreeSpace) {
            markFreeSpaceUnavailable();
            return 0;
        }
        long freeSpace = 0;

        String pathExtSDCardName = getResources().getString(R.string.file_path);
        String zExt = "";
        if (RecorderService.pathExtSDCard != null) {
            zExt = RecorderService.pathExtSDCard.substring(0, (RecorderService.pathExtSDCard.length() -
                    pathExtSDCardName.length()));
        }
        if (RecorderService.pathExtSDCard != null && ((RecorderService.pathLocationTemp.equals(RecorderService
                .pathExtSDCard)) || RecorderService.pathLocationTemp.contains(zExt))) {

            try {
                // Free space is read for the parent of the card path: "/storage/X/Rec" is measured
                // at "/storage/X".
                String pathExtSDCard = RecorderService.pathExtSDCard.substring(0, RecorderService.pathExtSDCard
                        .lastIndexOf("/"));
                freeSpace = UtilsFun.getAvailableExternalMemorySize(pathExtSDCard);
                if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                    RecorderService.storageTimeSDCard = UtilsFun.caculateRemainWAV(context, freeSpace);
                } else {
                    RecorderService.storageTimeSDCard = UtilsFun.caculateRemain(context, freeSpace, bitrate);
                }

                RecorderService.storageMemorySDCard = UtilsFun.readableFileSize(freeSpace);
                remainText.setText(storageInfo + " " + RecorderService.storageMemorySDCard + RecorderService
                        .storageTimeSDCard);
                clearFreeSpaceWarning();
                checkLowStorage(freeSpace);
            } catch (Exception e) {
                markFreeSpaceUnavailable();

                return 0;
            }
        } else {
            try {

                // The value from remainingCalc.timeRemaining is used as a byte count here, for
                // both the size text and the time estimates.
                freeSpace = remainingCalc.timeRemaining();
                RecorderService.storageMemory = UtilsFun.readableFileSize(freeSpace);
                if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                    RecorderService.storageTime = UtilsFun.caculateRemainWAV(context, freeSpace);
                } else {
                    RecorderService.storageTime = UtilsFun.caculateRemain(context, freeSpace, bitrate);
                }

                remainText.setText(storageInfo + " " + RecorderService.storageMemory + RecorderService
                        .storageTime);
                clearFreeSpaceWarning();
                checkLowStorage(freeSpace);
            } catch (Exception e) {
                markFreeSpaceUnavailable();
                return 0;
            }
        }
        return freeSpace;
    }

    /**
     * MP3 start path: checks disk space and mount state, picks a file name and starts Recorder. It
     * returns true only when recording began; each failure shows a warning or opens settings.
     */
    public boolean prepareRecording() {

        bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
        boolean diskSpaceAvailable = true;
        // Stays true if the check throws, so an unreadable free-space figure does not block
        // recording by itself.
        try {
            diskSpaceAvailable = remainingCalc.diskSpaceAvailable(context, storagePath,
                    RecorderService.pathExtSDCard);
            clearFreeSpaceWarning();
        } catch (Exception ex) {
            markFreeSpaceUnavailable();
        }
        boolean isSDCardMounted = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardMounted) {
            String error_sdcard = getResources().getString(R.string.insert_sd_card);
            showWarningDialog(context.getString(R.string.title_warning), error_sdcard);
            return false;
        }
        if (!diskSpaceAvailable) {
            String error_sdcard = getResources().getString(R.string.storage_is_full);
            showWarningDialog(context.getString(R.string.title_warning), error_sdcard);
            return false;
        }

        try {
            recordName = createRecordFileName();
            if (recordName == null) {
                return false;
            }
            boolean recordSuccess = startMp3Recording(SoundRecorderPreferenceActivity
                    .getChangSavePath(context), recordName);
            if (recordSuccess) {
                RecorderService.STATE_RECORDING = RecorderService.STATE_START;
                // sendRecordAction sends only when RecorderService already reports recording.
                sendRecordAction(3);
            }
            return recordSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            SharedPreferences p = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            int denied = p.getInt(deniedKey, 0);
            // -1 under deniedKey means a permission was refused with no rationale allowed, so the
            // settings screen is opened instead of a warning.
            if (denied == -1) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, permissionRequestCode);
            } else {
                String error_sdcard = context.getResources()
                        .getString(R.string.check_your_ad_card);
                showWarningDialog(context.getString(R.string.title_warning), error_sdcard);
            }
        }

        return false;
    }

    /**
     * Ends an MP3 recording: resets the button, stops the blinking and the timer, sets the stopped
     * state with count 0 and stops Recorder. A missing output file clears the texts and shows a
     * warning; any exception is only logged.
     */
    public final void finishRecording() {
        try {
            recordButton.setImageResource(R.drawable.btn_start_recorder);
            toggleBlink(1);
            recordTimer.cancel();
            RecorderService.STATE_RECORDING = RecorderService.STATE_STOP;
            RecorderService.count = 0;
            if (recorder != null) {
                recorder.stopRecording();
            }
            String filePath = RecorderService.getFilePath();

            File fileTemp = new File(filePath);

            if (!fileTemp.exists()) {
                // set text to clear MB of record file & time record
                elapsedText.setText("00:00");
                fileSizeText.setText("0 Kb");
                try {
                    fileTemp.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String error_sdcard = context.getResources()
                        .getString(R.string.error_cant_save_file_sd_card);
                showWarningDialog(getResources().getString(R.string.title_warning), error_sdcard);
            } else {
                fileTemp.length();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with an alert icon and a single OK button, and returns it.
     */
    public final AlertDialog showWarningDialog(String title, String message) {

        AlertDialog alert = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        alert.show();
        return alert;
    }

    /**
     * Sends the action code to RecorderService in its action_type extra, but only while a
     * recording is running.
     */
    public final void sendRecordAction(final int actionType) {
        if (RecorderService.isRecording()) {
            Intent serviceIntent = new Intent(this, RecorderService.class);
            serviceIntent.putExtra("action_type", actionType);
            BannerAdHelper.startService(this, serviceIntent);
        }
    }

    /**
     * OK opens app settings when deniedKey holds -1, and asks for the permissions again otherwise;
     * No closes the activity.
     */
    public final void showPermissionDialog() {
        new AlertDialog.Builder(context).setTitle(getString(R.string.allow_recorder_title))
                .setMessage(getString(R.string.allow_recorder))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences p = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        int denied = p.getInt(deniedKey, 0);
                        if (denied == -1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, permissionRequestCode);
                        } else {
                            PermissionUtil.checkAndRequest(MainActivity.this.activity, 2368);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    // Moves the icon from the record button towards the file list tab.
    public final void animateRecordIcon(ImageView animImage) {
        // With the button at (600,1500) and a tab of 200x120 at (100,1800): extraLen 500, toX =
        // -(500 - 50) = -450, toY = -(1500 - 1800 + 40) = 260, so the icon moves left and down.
        RelativeLayout.LayoutParams animLParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginLeftRx = startLocation[0];
        int topMarginRx = startLocation[1];
        animLParams.setMargins(marginLeftRx + animImage.getWidth() / 2, topMarginRx, 0, 0);
        animImage.setLayoutParams(animLParams);
        int extraLen = startLocation[0] - tabLocation[0];
        int toX = (int) (-(extraLen - fileListTab.getWidth() / 4));
        int toY = (-(startLocation[1] - tabLocation[1] + fileListTab.getHeight() / 3));
        animateTranslation(animImage, toX, toY);
    }

    /**
     * Screen positions filled once by the layout listeners in bindViews: index 0 is x and index 1
     * is y.
     */
    public int[] startLocation = new int[2];
    public int[] tabLocation = new int[2];

    /**
     * One-second move from the view's position by (toX, toY); the view is made visible first and
     * does not stay at the end point, and AnimationEndListener is given the view.
     */
    public final void animateTranslation(ImageView targetView, int toX, int toY) {
        targetView.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new AnimationEndListener(context, targetView));
        targetView.startAnimation(translateAnimation);
    }

    // Returns the first free base name in the save folder, or null if none is found.
    public final String createRecordFileName() {

        // A custom folder, when set, replaces the preference path, and a folder that cannot be
        // created ends with null.
        String folderSavePath = SoundRecorderPreferenceActivity.getChangSavePath(context);
        if (BannerAdHelper.hasCustomFolder()) {
            folderSavePath = BannerAdHelper.getCustomFolder();
        }

        boolean isFolderExisted = ensureFolderExists(folderSavePath);

        if (!isFolderExisted) {
            return null;
        }

        String timeStamp;

        String ext;
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            ext = ".wav";
        } else {
            ext = ".mp3";
        }
        String filename;
        if (SoundRecorderPreferenceActivity.getIsPrefix(context)) {
            // The stored counter is increased before the search, so the next recording starts one
            // higher even if this one ends up with a later number.
            int count = SoundRecorderPreferenceActivity.getCountPrefixFile(context);

            SoundRecorderPreferenceActivity.setCountPrefixFile(context, count + 1);
            timeStamp = SoundRecorderPreferenceActivity.getPrefixFile(context);

            int i = count;

            // Tries numbers from the stored count up to 10000; 0 gives no suffix. With prefix
            // "Rec" and count 2 it tries Rec_2, then Rec_3, and so on.
            while (i <= 10000) {

                if (i > 0) {
                    filename = folderSavePath + "/" + timeStamp + "_" + i + ext;
                    baseFileName = timeStamp + "_" + i;
                } else {
                    filename = folderSavePath + "/" + timeStamp + ext;
                    baseFileName = timeStamp;
                }

                try {
                    // Opening the file read-only is the existence probe: any failure to open
                    // counts as a free name.
                    new RandomAccessFile(new File(filename), "r").close();
                } catch (Exception ex) {
                    return baseFileName;
                }
                i++;
            }
        } else {

            // The timestamp is formatted with Locale.US so the digits stay ASCII; up to ten names
            // are tried, the plain one first, then _1 to _9.
            timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
            int i = 0;

            while (i < 10) {

                if (i > 0) {

                    filename = folderSavePath + "/" + timeStamp + "_" + i + ext;
                    baseFileName = timeStamp + "_" + i;
                } else {
                    filename = folderSavePath + "/" + timeStamp + ext;
                    baseFileName = timeStamp;
                }

                try {
                    new RandomAccessFile(new File(filename), "r").close();
                } catch (Exception ex) {

                    return baseFileName;
                }
                i++;
            }
        }

        return null;
    }

    /**
     * Reads the audio settings, replaces the recorder field with a new Recorder and resets
     * remainingCalc for the chosen bitrate and rate. fileSizeLimit of -1 skips the size limit.
     */
    public final boolean startMp3Recording(String folderPath, String fname) {
        int currentFormat = SoundRecorderPreferenceActivity.getMode(this);
        int samplingRate = SoundRecorderPreferenceActivity.kGetSampleRate(this);
        int bitrate = SoundRecorderPreferenceActivity.getBitrate(this);
        int mp3_quality = SoundRecorderPreferenceActivity.getQuality(this);
        float volume_scale = SoundRecorderPreferenceActivity.getScale(this);

        // Only logs which sample rates give a valid minimum buffer size, for mono and then stereo.
        logSupportedSampleRates(1);
        logSupportedSampleRates(2);

        recorder = new Recorder(this);

        remainingCalc.reset();
        remainingCalc.setBitRate(bitrate, samplingRate);

        boolean recordSuccess = recorder.startRecording(fname, ".mp3", fileSizeLimit, currentFormat, samplingRate, bitrate,
                mp3_quality, volume_scale, false);
        if (fileSizeLimit != -1) {
            remainingCalc.setFileSizeLimit(recorder.sampleFile(), fileSizeLimit);
        }

        return recordSuccess;
    }

    public final void logSupportedSampleRates(int numberOfChannels) {
        // getMinBufferSize returns a negative error code for unsupported settings, so only
        // positive sizes are logged.
        for (int rate : new int[]{8000, 11025, 16000, 22050, 44100}) {
            int bufferSize;
            if (numberOfChannels == 1) {
                bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
            } else {
                bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT);
            }
            if (bufferSize > 0) {
                Log.d("rate: " + numberOfChannels, rate + "");
            }
        }
    }

    /**
     * Example: 999 returns "999 B". For 1536 the highest set bit is 10, so exponent 1 and
     * 1536/1024 gives "1.5 KB". For 5,000,000 the highest bit is 22, so exponent 2 and 4.77 gives
     * "4.8 MB". Index 0, the space, is never used because sizes under 1024 return first.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int exponent = (63 - Long.numberOfLeadingZeros(size)) / 10;
        Locale locale = Locale.US;
        final Object[] args = new Object[]{(double) size / (1L << (exponent * 10)), " KMGTPE".charAt(exponent)};
        return String.format(locale, "%.1f %sB", args);
    }

    /**
     * Creates the folder, retries with the SD card folder setup if it is still missing, and shows
     * the SD card dialog when it still does not exist.
     */
    public final boolean ensureFolderExists(String folderPath) {
        File path = new File(folderPath);
        path.mkdirs();
        if (!path.exists()) {
            path.mkdirs();
            UtilsFun.creatFolderExtSDCard(context, storagePath);
        }
        boolean result = path.exists();
        if (!result) {
            showSdCardDialog();
        }
        return result;
    }

    /**
     * Set only by the MP3 ServiceConnection callbacks; stopRecording checks it for null before
     * use.
     */
    public RecorderService recorderService;
    public boolean mp3Connected;

    public Recorder recorder;

    public RemainingTimeCalculator remainingCalc;
    /**
     * Request code passed to startActivityForResult when the app settings screen is opened.
     */
    public int permissionRequestCode = 3242;

    /**
     * Size cap passed to Recorder; -1 means no cap and skips setFileSizeLimit.
     */
    public long fileSizeLimit = -1;

    /**
     * Asks with code 2369, so a grant given in the prompt starts recording again through
     * onRequestPermissionsResult. WAV starts through RecordServiceWAV with the chosen folder and
     * name; MP3 goes through prepareRecording. On success resumeRecording puts the UI into the
     * running state and the show-ads counter is raised.
     */
    public final void startRecording() {
        playImage.setVisibility(View.INVISIBLE);
        if (PermissionUtil.checkAndRequest(activity, 2369)) {
            // Cleared first so that a failed start leaves no stale path for play or rename.
            RecorderService.setFilePath("");
            boolean canRecord = false;
            if (SoundRecorderPreferenceActivity.getIsWav(context)) {
                recordName = createRecordFileName();
                if (recordName == null) return;
                String RECORDER_FILE_PATH = SoundRecorderPreferenceActivity.getChangSavePath(context) + "/" + recordName;
                if (BannerAdHelper.hasCustomFolder()) {
                    RECORDER_FILE_PATH = BannerAdHelper.getCustomFolderPath(context) + File.separator + recordName;
                }
                int channels = SoundRecorderPreferenceActivity.getMode(context);
                int samplingRate = SoundRecorderPreferenceActivity.kGetSampleRate(context);
                int bitrate = SoundRecorderPreferenceActivity.getBitrate(context);
                RecordServiceWAV.startRecording(context, RECORDER_FILE_PATH, channels, samplingRate);

                RecordServiceWAV wa = RecordServiceWAV.getInstance();
                // The recorder's own path is used when the service instance and its recorder
                // already exist; otherwise the path stays empty.
                if ((wa != null) && (wa.getRecorder() != null)) {
                    RecorderService.setFilePath(RecordServiceWAV.getInstance()
                            .getRecorder()
                            .getFilePath());
                }
                RecorderService.count = -1;
                remainingCalc.reset();
                remainingCalc.setBitRate(bitrate, samplingRate);
                canRecord = true;
                startTimer();
            } else {
                canRecord = prepareRecording();
            }
            if (canRecord) {
                resumeRecording();
                recordButton.setImageResource(R.drawable.btn_stop_recorder);
                pauseImage.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.INVISIBLE);
                SoundRecorderPreferenceActivity.setCountShowAds(context, SoundRecorderPreferenceActivity
                        .getCountShowAds(context) + 1);
            }
        }
    }

    /**
     * WAV: the service stops, its file name becomes the shared path, and the timer and foreground
     * state stop. MP3: the WAV notification is stopped and finishRecording does the rest. Both
     * then show the idle state with play visible.
     */
    public final void stopRecording() {
        Log.d("Main", "Sam: onClickStopRecord");
        playImage.setVisibility(View.VISIBLE);
        pauseImage.setVisibility(View.INVISIBLE);
        recordButton.setImageResource(R.drawable.btn_start_recorder);

        RecorderService.getFilePath();
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {

            RecordServiceWAV.stopRecording(context);
            RecorderService.setFilePath(RecordServiceWAV.getFileName());

            try {
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                if (recorder != null) {
                    recorder.stopTimerWav();
                    if (recorderService != null) {
                        recorderService.stopFgr();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (wavService != null) {
                wavService.stopForegroundNotification();
            }
            finishRecording();
        }
        RecorderService.STATE_RECORDING = RecorderService.STATE_START;
        visualizer.clearRenderers();
        visualizer.setFrozen(false);
        playImage.setVisibility(View.VISIBLE);
    }

    public RecordServiceWAV wavService;

    public boolean wavConnected;

    /**
     * Only the first extra found is acted on, in the order is_recording, error_code,
     * is_imcoming_call. The incoming-call case stops the MP3 recording and the static timer.
     */
    public BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            boolean isRecording;
            if (intent == null) {
                return;
            }
            if (intent.hasExtra("is_recording")) {
                isRecording = intent.getBooleanExtra("is_recording", false);
                // Passes 1 for recording and 0 for not recording to Recorder.
                recorder.setState(isRecording ? 1 : 0);
            } else if (intent.hasExtra("error_code")) {
                int error = intent.getIntExtra("error_code", 0);
                recorder.setError(error);
            } else if (intent.hasExtra("is_imcoming_call")) {
                finishRecording();
                if (getRecordTimer() != null) {
                    getRecordTimer().cancel();
                }
            }
        }
    };
    /**
     * A non-empty path becomes the shared file path; a missing or empty one removes the recording
     * notification.
     */
    public BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                String afile = bundle.getString(BroadcastActions.EXTRA_FILE_PATH);

                if (afile != null && afile.length() > 0) {
                    RecorderService.setFilePath(afile);
                } else {
                    cancelRecordNotification();
                }
            }
        }
    };

    public final void cancelRecordNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification with this fixed id.
        notificationManager.cancel(62198738);
    }

    /**
     * Created when the activity object is built, on the main thread, so blink updates run on the
     * UI thread.
     */
    public Handler handler = new Handler();
    public int blinkInterval = 300;
    /**
     * Flips the pause image every 300 ms and posts itself again each time, so it runs until
     * removeCallbacks. The pause layout is enabled only while the image is hidden.
     */
    public Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (pauseImage.isShown()) {
                pauseImage.setVisibility(View.GONE);
                pauseLayout.setEnabled(true);
                handler.postDelayed(this, blinkInterval);
            } else {
                pauseImage.setVisibility(View.VISIBLE);
                pauseLayout.setEnabled(false);
                handler.postDelayed(this, blinkInterval);
            }
        }
    };

    // 1 stops the pause button blinking, any other value starts it.
    public final void toggleBlink(int originState) {

        // Removing the callbacks stops the chain, wherever the image visibility was left.
        if (originState == 1) {

            handler.removeCallbacks(blinkRunnable);
        } else {
            handler.postDelayed(blinkRunnable, blinkInterval);

        }
    }

    /**
     * Replaces all renderers with a single VisualizerAnimation built with the value 20 and the
     * active flag.
     */
    public final void setVisualizerActive(boolean active) {
        visualizer.clearRenderers();
        VisualizerAnimation visualizerAnimation = new VisualizerAnimation(this, 20, active);
        visualizer.addRenderer(visualizerAnimation);
    }

    /**
     * Skipped while the activity is in the background; otherwise the renderer is reset and the
     * bytes are passed to updateFft, with any failure only logged.
     */
    public void onAudioData(byte[] bytes) {

        if (inBackground) {
            return;
        }

        visualizer.clearRenderers();
        setVisualizerActive(true);
        try {
            visualizer.updateFft(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
