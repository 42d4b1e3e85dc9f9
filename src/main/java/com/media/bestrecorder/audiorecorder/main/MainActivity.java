/*
 * Runs the recording screen: one button starts and stops recording, one pauses and resumes it, one
 * plays the last file, and labels show elapsed time, file size and remaining storage. The current
 * file path, the elapsed count and AUDIO_RECORD_STATE all live in RecorderService's static fields,
 * which this class both reads and writes. Views are bound in onViewReady before init reads them.
 * EventBus events arrive only between onStart and onStop. Recorder ticks update the timer, size
 * and low-storage check, and audio buffer events feed the visualizer at a limited rate. Renaming a
 * file runs through RxJava, off the main thread.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.activity.InfoActivity;
import com.media.bestrecorder.audiorecorder.player.FilePlayActivity;
import com.dalnovex.visualizer.VisualizerView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import unnamed.AdsReadyEvent;
import unnamed.ExitDialogEvent;
import unnamed.AudioBufferEvent;
import unnamed.AudioFileManager;
import unnamed.BaseFragment;
import unnamed.DialogUtils;
import unnamed.FileUtils;
import unnamed.FeatureGate;
import unnamed.InsetsHelper;
import unnamed.PermissionHelper;
import unnamed.PermissionResultEvent;
import unnamed.RecordFiles;
import unnamed.RecorderStateEvent;
import unnamed.RecordingStoppedEvent;
import unnamed.StatusEvent;
import unnamed.RecordSettingsChangedEvent;
import unnamed.VisualizerRenderer;

/**
 * The view fields are filled by ButterKnife.bind in onViewReady, so they are null before that
 * call; the null checks on them below guard calls that can arrive without bound views.
 */
@SuppressLint("NonConstantResourceId")
public class MainActivity extends BaseFragment {

    @BindView(R.id.tv_elapse_time)
    TextView recodeTimer;
    @BindView(R.id.btn_record_start)
    ImageView btnStartRecord;
    @BindView(R.id.record_remain)
    TextView recordRemain;
    @BindView(R.id.tv_record_file_size)
    TextView tvRecordedFileSize;

    @BindView(R.id.container_visualizer)
    FrameLayout visualizerContainer;

    @BindView(R.id.btn_play_current_record)
    ImageView btnPlayRecord;
    @BindView(R.id.btn_pause_record)
    ImageView btnPauseRecord;
    @BindView(R.id.view_ctrl_main)
    View viewCtrlMain;
    @BindView(R.id.view_bg_star)
    View viewBgStar;
    @BindView(R.id.ll_ads)
    ViewGroup viewAds;

    /**
     * sharingPrefsName and deniedNotAskKey name the preference that the permission-result handler
     * sets to -1 when a permission is denied without a rationale; onPermissionConfirmed reads it
     * to choose between app settings and a new request.
     */
    public final String sharingPrefsName = "MAIN_RECORDER_SHAERING";
    public final String deniedNotAskKey = "EXTRACT_SHARING_IS_DENIED_NOT_ASK";
    /**
     * Minimum gap in milliseconds between two FFT updates in feedVisualizer.
     */
    public final long visualizerUpdateIntervalMs = 50L;

    /**
     * Starts at 0, so the first buffer after creation always passes the interval check.
     */
    public long lastVisualizerUpdateMs = 0L;

    /**
     * Set true by onPause and changed by setPausedState; while true, feedVisualizer drops buffers
     * and tick events skip the timer and size labels.
     */
    public boolean paused = false;
    /**
     * Height subtracted from viewCtrlMain before the record controls are sized in layoutControls.
     */
    public int reservedHeight;
    /**
     * Read once in init and used only for the non-WAV remaining-time estimate in
     * updateAvailableMemory.
     */
    public int bitrate;
    public String storageInfoPrefix = "";

    /**
     * Created in init and added to visualizerContainer; updateVisualizer and feedVisualizer clear
     * its renderers and add them back.
     */
    public VisualizerView visualizer;

    /**
     * Builds an instance with an empty argument Bundle.
     */
    public static MainActivity newInstance() {
        Bundle args = new Bundle();
        MainActivity fragment = new MainActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onViewReady after binding, because every step here uses bound views. Button
     * states are rebuilt from RecorderService's static state, so a screen created during an
     * ongoing recording shows the stop icon and an enabled pause button. Control sizing is posted
     * through scheduleLayout, and ads are tried after 500 ms.
     */
    private void init(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        reservedHeight = (int) getResources().getDimension(R.dimen.size_48dp);
        bitrate = RecorderPreference.getBitrate(activity);

        storageInfoPrefix = getString(R.string.storage_infomation_fix);

        visualizer = new VisualizerView(activity);
        visualizerContainer.addView(visualizer);

        scheduleLayout();

        if (RecorderService.isRecording()) {
            // When recording is paused, the saved count and file size are shown, the pause button
            // blinks and the visualizer is frozen; when it is running, only the visualizer is
            // unfrozen.
            if (RecorderService.AUDIO_RECORD_STATE == RecorderService.STATE_PAUSE) {
                setTimerDisplay(FileUtils.formatTime((int) RecorderService.count));
                updateFileSizeText();
                animatePauseButton(0);
                updateVisualizer(true);
            } else {
                updateVisualizer(false);
            }
            // Play stays disabled whenever a recording is in progress, paused or not.
            setPlayButtonEnabled(false);
            setPauseButtonEnabled(true);
            setStartButtonState(true);
        } else {
            setPlayButtonEnabled(false);
            setPauseButtonEnabled(false);
            setStartButtonState(false);
        }
        if (TextUtils.isEmpty(RecorderService.getFilePath())) {
            setPlayButtonEnabled(false);
        }

        handler.postDelayed(() -> showAdsIfAllowed(),500);
    }

    /**
     * A mode of 1 stops the blink and restores full opacity; any other value starts blinking. The
     * blink works because the listener stays on the view's animator: the first fade to 0.3 ends,
     * the listener sees alpha 0.3 and animates to 1, that end sees 1 and animates back to 0.3, and
     * so on, each step taking the 300 ms set here.
     */
    private void animatePauseButton(int mode) {
        if (mode == 1) {
            // The listener is removed before the alpha(1) animation, or that animation's end would
            // start the blink again.
            btnPauseRecord.animate().setListener(null);
            btnPauseRecord.clearAnimation();
            btnPauseRecord.animate().alpha(1);
        } else {
            // Blink the pause button while recording is paused
            btnPauseRecord.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (btnPauseRecord != null) {
                        btnPauseRecord.animate().alpha(btnPauseRecord.getAlpha() == 1 ? 0.3f : 1);
                    }
                }
            }).alpha(0.3f).setDuration(300);
        }
    }

    /**
     * Called 500 ms after init and again on AdsReadyEvent; it does nothing when detached or when
     * FeatureGate.canShowAds returns false, and any exception from posting the load is dropped.
     */
    private void showAdsIfAllowed() {
        if(isNotAttached()) return;
        if(FeatureGate.canShowAds(activity)){
            try {
                handler.post(() -> loadBannerAd());
            }catch (Exception ignored){

            }
        }
    }

    /**
     * Loads one native ad unit with the bottom list layout into the viewAds container through the
     * inherited loadNativeAds.
     */
    public final void loadBannerAd() {
        loadNativeAds(new int[]{R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, viewAds);
    }

    /**
     * Runs on an io thread from startRecordingFlow, because creating the path goes through
     * RecordFiles.
     */
    public final String getNewFilePath() {
        return RecordFiles.newRecordFilePath(activity);
    }

    /**
     * An empty path shows a warning and starts nothing. Otherwise the path is stored in the
     * service, the service is started with the channel mode, sample rate, bitrate and quality from
     * RecorderPreference, the count is reset to 0, and resumeRecording sets the START state and
     * the recording UI. The local bitrate shadows the field, so the field keeps the value read in
     * init.
     */
    public final void startRecordingWithPath(String path) {
        if (TextUtils.isEmpty(path)) {
            showWarningDialog(getString(R.string.cannot_save_file), getString(R.string.error));
            return;
        }
        RecorderService.setFilePath(path);
        int channelConfig = RecorderPreference.getMode(activity);
        int sampleRate = RecorderPreference.kGetSampleRate(activity);
        int bitrate = RecorderPreference.getBitrate(activity);
        int quality = RecorderPreference.getQuality(activity);
        RecorderService.startRecording(activity, path, channelConfig, sampleRate, bitrate, quality, 1);
        RecorderService.count = 0f;
        resumeRecording();
        // Adds one to the ad counter preference for each started recording.
        RecorderPreference.setCountShowAds(activity, RecorderPreference.getCountShowAds(activity) + 1);
    }

    /**
     * Makes the AudioFileManager singleton reload its list; called 500 ms after a stop and after a
     * successful rename.
     */
    public final void refreshFileList() {
        AudioFileManager.getInstance(activity).loadAudio();
    }

    /**
     * Sizes the record controls from viewCtrlMain's measured size. Example: height 1000 and
     * reservedHeight 144 give height 856, background width 856*277/460 = 515, button 437 and label
     * width 401; a 1080-wide view leaves 1080 - (515 + 802) = -237, so the branch below is taken.
     * The smaller set is used without checking freeSpace again.
     */
    public final void layoutControls() {
        if (viewCtrlMain == null) {
            return;
        }
        // Scale the record controls to the space left in viewCtrlMain, shrinking them if they are too wide
        int startBtnDefaultHeight = viewCtrlMain.getHeight() - reservedHeight;
        int startBgDefaultWidth = startBtnDefaultHeight * 277 / 460;
        int startBtnDefaultWidth = (int) (startBgDefaultWidth * 0.85f);
        int fileSizeDefaultWidth = (int) (startBtnDefaultWidth * 301 * 0.5f / 164);
        int freeSpace = viewCtrlMain.getWidth() - (startBgDefaultWidth + fileSizeDefaultWidth * 2);
        int startBtnHeight = startBtnDefaultHeight;
        int startBgWidth = startBgDefaultWidth;
        int startBtnWidth = startBtnDefaultWidth;
        int fileSizeWidth = fileSizeDefaultWidth;
        if (freeSpace < 0) {
            // Fallback at 90% height with a narrower label factor: 856*0.9 = 770 height, 463
            // background, 393 button and (int)(393*301*0.45/164) = 324 label width.
            startBtnHeight = (int) ((viewCtrlMain.getHeight() - reservedHeight) * 0.9f);
            startBgWidth = startBtnHeight * 277 / 460;
            startBtnWidth = (int) (startBgWidth * 0.85f);
            fileSizeWidth = (int) (startBtnWidth * 301 * 0.45f / 164);
        }

        viewBgStar.getLayoutParams().width = (startBgWidth);
        viewBgStar.getLayoutParams().height = (startBtnHeight);
        btnStartRecord.getLayoutParams().width = (startBtnWidth);
        btnStartRecord.getLayoutParams().height = (startBtnWidth);
        // The size label and the timer share one LayoutParams object: height is 45% of the button
        // width and the top margin is about half the control height, e.g. 393*0.45 = 176 tall with
        // a 770/2.05 = 375 top margin.
        LinearLayout.LayoutParams fileSizeParam = new LinearLayout.LayoutParams(fileSizeWidth, (int) (startBtnWidth * 0.45f));
        fileSizeParam.setMargins(0, (int) (startBtnHeight / 2.05), 0, 0);
        tvRecordedFileSize.setLayoutParams(fileSizeParam);
        recodeTimer.setLayoutParams(fileSizeParam);
        LinearLayout.LayoutParams btnStartParam = (LinearLayout.LayoutParams) btnStartRecord.getLayoutParams();
        // Bottom margin under the start button is an eighth of the control height, 96 for a height
        // of 770.
        btnStartParam.setMargins(0, 0, 0, (int) (startBtnHeight / 8.0));
        btnStartRecord.setLayoutParams(btnStartParam);

        // Play and pause get side margins of background width / 2.1 and a square size of half the
        // button width, e.g. 463/2.1 = 220 margin and 196 px side.
        int ctrlDefaultMargin = (int) (startBgWidth / 2.1);
        int ctrlDefaultWidth = (int) (startBtnWidth * 0.5f);

        LinearLayout.LayoutParams btnPlayParams = (LinearLayout.LayoutParams) btnPlayRecord.getLayoutParams();
        btnPlayParams.setMargins(ctrlDefaultMargin, 0, ctrlDefaultMargin, 0);
        btnPlayRecord.setLayoutParams(btnPlayParams);
        btnPlayRecord.getLayoutParams().width = ctrlDefaultWidth;
        btnPlayRecord.getLayoutParams().height = ctrlDefaultWidth;

        LinearLayout.LayoutParams btnPauseParams = (LinearLayout.LayoutParams) btnPauseRecord.getLayoutParams();
        btnPauseParams.setMargins(ctrlDefaultMargin, 0, ctrlDefaultMargin, 0);
        btnPauseRecord.setLayoutParams(btnPauseParams);
        btnPauseRecord.getLayoutParams().width = ctrlDefaultWidth;
        btnPauseRecord.getLayoutParams().height = ctrlDefaultWidth;
    }

    /**
     * Posted 500 ms after onCreate; skipped when the screen is no longer attached.
     */
    private void askRecordPermission() {
        if (isNotAttached()) {
            return;
        }
        PermissionHelper.requestPermissions(activity);
    }

    /**
     * Positive-button handler for showWarningDialog; it only closes the dialog.
     */
    public static void dismissDialogListener(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * OK handler of the permission dialog. A stored -1 means the user denied without a rationale,
     * so app settings are opened with request code 3242; otherwise permissions are requested again
     * with 2369, the code that the PermissionResultEvent handler checks.
     */
    public final void onPermissionConfirmed(Dialog dialog, View v) {
        SharedPreferences settings = activity.getSharedPreferences(sharingPrefsName, Context.MODE_PRIVATE);
        int deniedStatus = settings.getInt(deniedNotAskKey, 0);
        if (deniedStatus == -1) {
            FileUtils.openAppSettings(activity, 3242);
        } else {
            PermissionHelper.checkOrRequest(activity, 2369);
        }
        dialog.dismiss();
    }

    /**
     * Cancel handler of the permission dialog; it only closes it.
     */
    public static void dismissDialogWithView(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onPause() {
        // Resources are released only when no recording is running. The blink listener is removed
        // before the pause-button animation is cancelled, or its end callback would start it again.
        paused = true;
        // Nothing is released while RecorderService reports a recording, so the visualizer keeps
        // its audio effects in the background.
        if(!RecorderService.isRecording()) {
            releaseResources();
        }
        if(btnPauseRecord != null) {
            btnPauseRecord.animate().setListener(null).cancel();
        }
        super.onPause();
    }

    /**
     * The early return covers a resume before onViewReady has bound the views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (unbinder == null) {
            return;
        }
        String filePath = RecorderService.getFilePath();
        if (filePath != null) {
            // The recorders write straight to this path, the WAV one included.
            // If the file is gone, the play button, timer and size label are reset.
            if (!new File(filePath).exists()) {
                setPlayButtonEnabled(false);
                setTimerDisplay("00:00");
                updateFileSizeText();
            }
        }
        // Refreshes the remaining-storage label, and restarts the blink that onPause cancelled if
        // the recording is still paused.
        updateAvailableMemory();
        if (RecorderService.AUDIO_RECORD_STATE == RecorderService.STATE_PAUSE) {
            animatePauseButton(0);
        }
    }

    /**
     * Runs on the main thread with the rename result. On success, the new path is built from its
     * parts, e.g. "/sdcard/Rec", "meeting" and ".wav" give "/sdcard/Rec/meeting.wav". It becomes
     * the service's current path, and both the new and old paths go to UtilsFun.sendBroadcastFile.
     * The prefix counter is lowered by one, but never below 0.
     */
    public final void onRenameResult(String folderName, String fileName, String fileExtension, String fileOldPath, Boolean result) {
        if (isNotAttached()) {
            return;
        }
        if (result) {
            String filePath = folderName + '/' + fileName + fileExtension;
            RecorderService.setFilePath(filePath);
            UtilsFun.sendBroadcastFile(activity, filePath);
            UtilsFun.sendBroadcastFile(activity, fileOldPath);
            if(UtilsFun.isContextValid(activity)) {
                Toast.makeText(activity, getString(R.string.file) + " " + filePath + " " + getString(R.string.file_was_saved), Toast.LENGTH_SHORT).show();
            }
            int count = Math.max(RecorderPreference.getCountPrefixFile(activity) - 1, 0);
            RecorderPreference.setCountPrefixFile(activity, count);
            refreshFileList();
        } else {
            Toast.makeText(activity, getResources().getString(R.string.cannot_rename), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK handler of the rename dialog. An unchanged name skips renaming and only broadcasts and
     * toasts. Otherwise renameFile runs on an io thread, and its Boolean reaches onRenameResult on
     * the main thread. The Rx subscription is kept under the key "renameFileMain". The keyboard
     * and dialog close at once, before the rename finishes, which is why onRenameResult checks
     * attachment first.
     */
    public final void onRenameConfirmed(EditText edFileName,
                                   String oldFileName,
                                   String fileOldPath,
                                   String fileName,
                                   String folderPath,
                                   String fileExtension,
                                   Dialog dialog,
                                   View view) {
        String newfileName = edFileName.getText().toString();
        if (newfileName.equals(oldFileName)) {
            UtilsFun.sendBroadcastFile(activity, fileOldPath);
            if(UtilsFun.isContextValid(activity)) {
                Toast.makeText(activity, getString(R.string.file) + " " + fileName + " " + getString(R.string.file_was_saved), Toast.LENGTH_SHORT).show();
            }
        } else {
            addDisposable("renameFileMain", Single.fromCallable(() -> renameFile(folderPath, fileName, newfileName, fileExtension)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    renamed -> onRenameResult(folderPath, newfileName, fileExtension, fileOldPath, renamed)));
        }

        FileUtils.hideKeyboard(activity, edFileName);
        dialog.dismiss();
    }

    /**
     * Cancel keeps the file under its recorded name and broadcasts both the dialog's path and the
     * service's current path.
     */
    public final void onRenameCancelled(String filePath,
                                   EditText edFileName,
                                   Dialog dialog,
                                   View view) {
        UtilsFun.sendBroadcastFile(activity, filePath);
        FileUtils.hideKeyboard(activity, edFileName);
        UtilsFun.sendBroadcastFile(activity, RecorderService.getFilePath());
        dialog.dismiss();
    }

    @OnClick(R.id.image_info)
    public void OnClickInfo() {
        startActivity(new Intent(activity, InfoActivity.class));
    }

    /**
     * The button is disabled for 700 ms to absorb repeated taps. The re-enable is posted before
     * the recording check, so it also runs when nothing is recording. The toggle goes by the
     * static AUDIO_RECORD_STATE: any state other than PAUSE pauses and PAUSE resumes.
     */
    @OnClick(R.id.btn_pause_record)
    public void OnClickPause() {
        btnPauseRecord.setEnabled(false);
        btnPauseRecord.postDelayed(() -> enablePauseButton(), 700);
        if (!RecorderService.isRecording()) {
            return;
        }
        if (RecorderService.AUDIO_RECORD_STATE != RecorderService.STATE_PAUSE) {
            pauseRecording();
        } else {
            resumeRecording();
        }
    }


    /**
     * Opens the player only when the current path is non-null and the file exists; the path
     * travels in the "extra_string_file_path" extra.
     */
    @OnClick(R.id.btn_play_current_record)
    public void OnClickPlay() {
        String filePath = RecorderService.getFilePath();
        if (filePath != null && new File(filePath).exists()) {
            Intent intent = new Intent(activity, FilePlayActivity.class);
            intent.putExtra("extra_string_file_path", filePath);
            startActivity(intent);
        }
    }

    /**
     * One button both starts and stops. After a stop with naming off, the toast shows only the
     * part after the last separator, e.g. "voice_01.wav" for "/sdcard/Rec/voice_01.wav"; with
     * naming on, the rename dialog opens for the current path.
     */
    @OnClick(R.id.btn_record_start)
    public void OnClickRecord() {
        if (!RecorderService.isRecording()) {
            startRecordingFlow();
            return;
        }
        stopRecordingAndSave();

        if (!RecorderPreference.getAskForNewName(activity)) {
            UtilsFun.sendBroadcastFile(activity, RecorderService.getFilePath());
            if(UtilsFun.isContextValid(activity)) {
                Toast.makeText(activity, getString(R.string.file) + " " + RecorderService.getFilePath().substring(RecorderService.getFilePath().lastIndexOf(File.separator) + 1) + " " + getString(R.string.file_was_saved), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        showRenameDialog(RecorderService.getFilePath());
    }

    /**
     * Null-safe setter that setTimerDisplay posts to the timer view's queue.
     */
    public final void setTimerText(String timeText) {
        if (recodeTimer != null) {
            recodeTimer.setText(timeText);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits every @Subscribe handler below to
        // the started period; ThreadMode.MAIN delivers them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Continues only when PermissionHelper.checkOrRequest returns true. The service path is
     * cleared first, so a failed storage check leaves no current file: play stays disabled and the
     * size label shows "0 Kb". The new path is made on an io thread and recording starts on the
     * main thread.
     */
    public final void startRecordingFlow() {
        setPlayButtonEnabled(false);
        if (PermissionHelper.checkOrRequest(activity, 2369)) {
            PermissionHelper.requestPermissions(activity);
            RecorderService.setFilePath("");
            if (!checkStorageAvailable()) {
                return;
            }
            disposables.add(Single.fromCallable(() -> getNewFilePath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(filePath -> startRecordingWithPath(filePath)));
        }
    }

    /**
     * The "new" counter is stored as a string: empty becomes 1, and "4" becomes 5. A stored value
     * must be a decimal integer, or parseInt throws NumberFormatException. The service is stopped
     * before the UI is reset and RecordingStoppedEvent is posted; the file list reloads 500 ms
     * later.
     */
    public final void stopRecordingAndSave() {
        Log.d("Main", "Robin: onClickStopRecord");
        String newCountStr = RecorderPreference.getCountNew(activity);
        int newCount = 1;
        if (!TextUtils.isEmpty(newCountStr)) {
            newCount = Integer.parseInt(newCountStr) + 1;
        }

        RecorderPreference.setCountNew(activity, String.valueOf(newCount));
        RecorderService.stopRecording(activity);
        finishRecordingUi();
        EventBus.getDefault().post(new RecordingStoppedEvent());

        handler.postDelayed(() -> refreshFileList(), 500);
    }

    /**
     * Acts only on a change, so repeated calls with the same value do not reset the visualizer.
     */
    public void setPausedState(boolean isPaused) {
        if (paused != isPaused) {
            paused = isPaused;
            updateVisualizer(isPaused);
        }
    }

    // Frees the visualizer's audio effects while the tab is paused with nothing recording.
    public void releaseResources() {
        if (visualizer != null) {
            visualizer.release();
        }
    }

    @Override
    public void onRefreshLayout() {
        // The base layout refresh is followed by a posted re-sizing of the record controls.
        super.onRefreshLayout();
        scheduleLayout();
    }

    /**
     * Resets the recorder UI and state, which also deletes the current file, then shows the
     * conflict warning.
     */
    public final void showConflictWarning() {
        resetRecorderState();
        String messageRes = getResources().getString(R.string.noti_conflict_recorder);
        showWarningDialog(activity.getString(R.string.title_warning), messageRes);
    }

    /**
     * Used for conflicts and write errors. It sets the static state to STOP, zeroes the count,
     * deletes the file at the current path on another thread and returns all buttons to the idle
     * state.
     */
    public final void resetRecorderState() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;
        RecorderService.count = 0;
        deleteCurrentFile();
        setPauseButtonEnabled(false);
        setPlayButtonEnabled(false);
        setStartButtonState(false);
        updateVisualizer(false);
    }

    /**
     * Only the static state and the UI change here; the pause button starts blinking and the
     * visualizer freezes.
     */
    public void pauseRecording() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_PAUSE;
        animatePauseButton(0);
        updateVisualizer(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Sets the static state to START, stops the blink and shows the stop icon on the start button.
     * Called both for a fresh start and after a pause.
     */
    public final void resumeRecording() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_START;
        animatePauseButton(1);
        setPauseButtonEnabled(true);
        setStartButtonState(true);
        updateVisualizer(false);
    }

    /**
     * Binding must come first because init reads bound views; the stored unbinder is the
     * bound-views check used by onResume and the buffer handler.
     */
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        init(view, savedInstanceState);
    }

    /**
     * Returns the UI to idle after a stop, but enables play so the file just saved can be opened.
     */
    public final void finishRecordingUi() {
        RecorderService.AUDIO_RECORD_STATE = RecorderService.STATE_STOP;
        animatePauseButton(1);
        setPauseButtonEnabled(false);
        setPlayButtonEnabled(true);
        setStartButtonState(false);
        updateVisualizer(false);
    }

    /**
     * Posting to viewCtrlMain runs layoutControls after the view has been laid out; before that,
     * its width and height are 0.
     */
    public final void scheduleLayout() {
        if (viewCtrlMain == null) {
            return;
        }
        viewCtrlMain.post(() -> layoutControls());
    }

    // Converts 16-bit samples to bytes in the requested byte order
    public final byte[] toBytes(short[] data, boolean bigEndian) {
        byte[] buffer = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            short val = data[i];
            // Example: 0x1234 gives b0 0x34 and b1 0x12, stored as {0x34, 0x12} in little-endian
            // order. For -2 (0xFFFE), the shift sign-extends, but masking keeps b1 at 0xFF. The
            // output is twice the input length, and empty input gives an empty array.
            byte b0 = (byte) (val & 0xFF);
            byte b1 = (byte) ((val >> 8) & 0xFF);
            if (bigEndian) {
                buffer[i * 2] = b1;
                buffer[i * 2 + 1] = b0;
            } else {
                buffer[i * 2] = b0;
                buffer[i * 2 + 1] = b1;
            }
        }
        return buffer;
    }

    /**
     * A title-less dialog on a transparent background that ignores taps outside it; OK goes to
     * onPermissionConfirmed and Cancel only closes it.
     */
    public final void showPermissionDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_ask_permission);
        View btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(view -> onPermissionConfirmed(dialog, view));
        View btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view -> dismissDialogWithView(dialog, view));
        dialog.show();
    }

    /**
     * The box stands for not asking again: while asking is on, it shows unchecked; a tap shows
     * checked and turns asking off, and a second tap reverses both. The icon is chosen from the
     * value read before flipping.
     */
    public final void toggleAskForNewName(TextView checkAskFileName, View view) {
        boolean askForNewName = RecorderPreference.getAskForNewName(activity);
        if (askForNewName) {
            checkAskFileName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_box_24, 0, 0, 0);
        } else {
            checkAskFileName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_uncheck_box_24, 0, 0, 0);
        }
        RecorderPreference.setAskForNewName(activity, !askForNewName);
    }

    public final void showRenameDialog(String filePath) {
        Dialog dialog = DialogUtils.create(activity, R.layout.dialog_rename_file_main);
        EditText editText = dialog.findViewById(R.id.edt_file_name);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // filePath must contain '/' and a '.' after it, or lastIndexOf returns -1 and substring throws.
        // For example, "/sdcard/Rec/voice_01.wav" splits into prefix "/sdcard/Rec", name
        // "voice_01.wav", extension ".wav" (dot included) and old name "voice_01".
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
        // Under scoped storage, the rename goes to the music directory path instead of the folder
        // taken from filePath; the name and extension still come from filePath.
        if (FileUtils.isScopedStorageRequired()) {
            folderPath = FileUtils.getMusicDirPath();
        }
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        String oldFileName = fileName.substring(0, fileName.lastIndexOf("."));
        // The old name is prefilled with the cursor at its end, without the extension, which is
        // passed separately.
        editText.setText(oldFileName);
        editText.setSelection(oldFileName.length());
        TextView checkAskFileName = dialog.findViewById(R.id.check_box_ask);
        // When asking is off, the checkbox is hidden and unused.
        if (!RecorderPreference.getAskForNewName(activity)) {
            InsetsHelper.setVisible(checkAskFileName, false);
        } else {
            checkAskFileName.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_uncheck_box_24, 0, 0, 0);
        }
        checkAskFileName.setOnClickListener(view -> toggleAskForNewName(checkAskFileName, view));
        // Effectively final copy so the OK lambda can capture the path chosen above.
        final String finalFolderPath = folderPath;
        dialog.findViewById(R.id.btn_ok)
                .setOnClickListener(view -> onRenameConfirmed(editText, oldFileName, filePath, fileName, finalFolderPath, fileExtension, dialog, view));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> onRenameCancelled(filePath, editText, dialog, view));
        dialog.show();
        FileUtils.showKeyboard(activity, editText);
    }

    /**
     * Stops a WAV recording when less than 1 MiB (1,048,576 bytes) is free. Called on each tick
     * with the result of updateAvailableMemory, whose 0 return for an unbound label or a failed
     * lookup also meets this test.
     */
    public final void checkLowMemory(long availableMemory) {
        if (btnStartRecord != null && availableMemory < 1024 * 1024 && RecorderPreference.getIsWav(activity) &&
                RecorderService.isRecording()) {
            stopRecordingAndSave();
            // Read after the stop, which leaves the service path in place. The start button stays
            // disabled until cleanupTinyRecording runs 300 ms later.
            String lastPath = RecorderService.getFilePath();
            setTimerDisplay("00:00");
            btnStartRecord.setEnabled(false);
            if(UtilsFun.isContextValid(activity)) {
                Toast.makeText(activity, getResources().getString(R.string.notification_full_memory), Toast.LENGTH_LONG).show();
            }
            handler.postDelayed(() -> cleanupTinyRecording(lastPath), 300);
        }
    }

    /**
     * Re-enables the start button, then deletes the file on another thread if it is under 1024
     * bytes: an 800-byte file is removed and a 2048-byte file is kept. A null path only re-enables
     * the button.
     */
    public final void cleanupTinyRecording(String oldFilePath) {
        btnStartRecord.setEnabled(true);
        if (oldFilePath != null) {
            File file = new File(oldFilePath);
            if (file.exists() && file.length() < 1024) {
                FileUtils.deleteAsync(file);
            }
        }
    }

    /**
     * Disabled buttons are dimmed to alpha 0.3 as well as disabled; setPlayButtonEnabled below
     * does the same.
     */
    public final void setPauseButtonEnabled(boolean isEnabled) {
        btnPauseRecord.animate().alpha(isEnabled ? 1.0f : 0.3f);
        btnPauseRecord.setEnabled(isEnabled);
    }

    public final void setPlayButtonEnabled(boolean isEnabled) {
        btnPlayRecord.animate().alpha(isEnabled ? 1.0f : 0.3f);
        btnPlayRecord.setEnabled(isEnabled);
    }

    /**
     * The same view serves as start and stop, so its image follows the recording state.
     */
    public final void setStartButtonState(boolean isRecording) {
        if (isRecording) {
            btnStartRecord.setImageResource(R.drawable.btn_stop_recorder);
        } else {
            btnStartRecord.setImageResource(R.drawable.btn_start_recorder);
        }
    }

    /**
     * Hides the label by setting its height to 0 instead of changing its visibility.
     */
    public final void setRemainVisible(boolean isVisible) {
        recordRemain.getLayoutParams().height = isVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    }

    /**
     * Freezes the view when asked to or when the state is anything but START; e.g. a call with
     * false during STOP still freezes it. Renderers are always cleared and released, and
     * feedVisualizer adds a new renderer on the next buffer.
     */
    public final void updateVisualizer(boolean isPaused) {
        if (visualizer == null) {
            return;
        }
        visualizer.setFrozen(isPaused || RecorderService.AUDIO_RECORD_STATE != RecorderService.STATE_START);
        visualizer.clearRenderers();
        visualizer.release();
    }

    /**
     * Shows the current file's length; File.length gives 0 for a missing file, and an empty path
     * gives the literal "0 Kb".
     */
    public final void updateFileSizeText() {
        if(tvRecordedFileSize == null) {
            return;
        }
        String recordingFilePath = RecorderService.getFilePath();
        if (!TextUtils.isEmpty(recordingFilePath)) {
            File recordingFile = new File(recordingFilePath);
            long fileSize = recordingFile.length();
            tvRecordedFileSize.setText(FileUtils.formatFileSize(fileSize));
        } else {
            tvRecordedFileSize.setText("0 Kb");
        }
    }

    public final void setTimerDisplay(String timeText) {
        if(recodeTimer == null) {
            return;
        }
        // Posted to the timer view's queue, and setTimerText checks the view again when it runs.
        recodeTimer.post(() -> setTimerText(timeText));
    }

    /**
     * Drops buffers while paused or not in START. A renderer is added on demand because
     * updateVisualizer removes all of them. Example: with the last update at 1000 ms, a buffer at
     * 1030 is skipped and one at 1050 is drawn, making 1050 the new mark. Samples are converted
     * little-endian, and exceptions are printed and swallowed.
     */
    public final void feedVisualizer(short[] buffer) {
        if(paused || RecorderService.AUDIO_RECORD_STATE != RecorderService.STATE_START) return;
        if (!visualizer.hasRenderers()) {
            visualizer.addRenderer(new VisualizerRenderer(activity));
        }
        try {
            long now = System.currentTimeMillis();
            // This limits updates to one per 50 ms, about 20 per second.
            if ((now - lastVisualizerUpdateMs) >= visualizerUpdateIntervalMs) {
                lastVisualizerUpdateMs = now;
                visualizer.updateFft(toBytes(buffer, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioBufferEvent event) {
        // Buffers arriving before the views are bound are ignored.
        if(unbinder == null) return;
        feedVisualizer(event.samples);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is delayed 500 ms through the inherited handler.
        handler.postDelayed(() -> askRecordPermission(), 500);
    }

    /**
     * Returns free bytes on external storage. The label appears only below 100,000,000 bytes, with
     * a recording-time estimate from the size in KiB, e.g. 52,428,800 bytes gives 51,200 KiB; WAV
     * uses its own estimate, and other formats use the bitrate read in init. An unbound label or
     * any exception returns 0.
     */
    public final long updateAvailableMemory() {
        try {
            if (recordRemain == null) {
                return 0;
            }
            String availableMemoryPath = Environment.getExternalStorageDirectory().getPath();
            long availableMemory = UtilsFun.getAvailableMemory(availableMemoryPath);
            if (availableMemory < 100000000) {
                setRemainVisible(true);
                String caculateRemain;
                if (RecorderPreference.getIsWav(activity)) {
                    caculateRemain = UtilsFun.caculateRemainWAV(activity, availableMemory / 1024);
                } else {
                    caculateRemain = UtilsFun.caculateRemain(activity, availableMemory / 1024, bitrate);
                }
                String message = storageInfoPrefix + " " + UtilsFun.readableFileSize(availableMemory) + caculateRemain;
                recordRemain.setText(message);
                return availableMemory;
            }
            setRemainVisible(false);
            return availableMemory;
        } catch (Exception e) {
            setRemainVisible(false);
        }
        return 0;
    }

    /**
     * Checks the mount state before free space, so an unmounted card shows the insert-card warning
     * even when space is also short. Free space must be greater than 32 in the units that
     * UtilsFun.getAvailableMemory returns.
     */
    public final boolean checkStorageAvailable() {
        String availableMemoryPath = Environment.getExternalStorageDirectory().getPath();
        boolean hasSpace = UtilsFun.getAvailableMemory(availableMemoryPath) > 32;
        String storageState = Environment.getExternalStorageState();
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            String messageRes = getResources().getString(R.string.insert_sd_card);
            showWarningDialog(activity.getString(R.string.title_warning), messageRes);
            return false;
        }
        if (!hasSpace) {
            String messageRes = getResources().getString(R.string.storage_is_full);
            showWarningDialog(activity.getString(R.string.title_warning), messageRes);
            return false;
        }
        return true;
    }

    /**
     * An empty or null path deletes nothing; otherwise the deletion goes through
     * FileUtils.deleteAsync.
     */
    public final void deleteCurrentFile() {
        String recordingFilePath = RecorderService.getFilePath();
        if (!TextUtils.isEmpty(recordingFilePath)) {
            FileUtils.deleteAsync(new File(recordingFilePath));
        }
    }

    /**
     * The first argument is the title and the second is the body; a single OK button closes the
     * dialog.
     */
    public final void showWarningDialog(String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(android.R.string.ok), (dialogInterface, which) -> dismissDialogListener(dialogInterface, which))
                .create()
                .show();
    }

    /**
     * Called on an io thread by onRenameConfirmed; its Boolean result goes to onRenameResult.
     */
    public final Boolean renameFile(String filePathPrefix, String fileName, String newName, String fileExtension) {
        return UtilsFun.renameFileUtils(activity, filePathPrefix, fileName, newName, fileExtension);
    }

    /**
     * Ends the 700 ms pause-button lock set in OnClickPause, if the view is still bound.
     */
    public final void enablePauseButton() {
        if (btnPauseRecord != null) {
            btnPauseRecord.setEnabled(true);
        }
    }

    /**
     * Flags are checked in a fixed order, and only the first match is handled. A write error
     * discards the current file through resetRecorderState before the error dialog. On a tick, the
     * timer and size update only while not paused, but the low-storage check runs on every tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecorderStateEvent event) {
        if (event.isPaused()) {
            pauseRecording();
        } else if (event.isResumed()) {
            resumeRecording();
        } else if (event.isWriteError()) {
            resetRecorderState();
            String messageRes = getResources().getString(R.string.write_error);
            showWarningDialog(activity.getString(R.string.error), messageRes);
        } else if (event.isConflict()) {
            showConflictWarning();
        } else if (event.isStopped()) {
            finishRecordingUi();
        } else if (event.isTicking()) {
            if (!paused) {
                setTimerDisplay(FileUtils.formatTime((int) RecorderService.count));
                updateFileSizeText();
            }
            checkLowMemory(updateAvailableMemory());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusEvent event) {
    }

    /**
     * Recomputes the remaining-storage label, since the format can change which estimate is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecordSettingsChangedEvent event) {
        updateAvailableMemory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdsReadyEvent event) {
        // Retries showing ads once they report ready; the FeatureGate check still applies.
        showAdsIfAllowed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExitDialogEvent event) {
        // Hides the ad container when hideAds is true and shows it otherwise.
        InsetsHelper.setVisible(viewAds, !event.hideAds);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PermissionResultEvent event) {
        // Only results for 2369, the code used by startRecordingFlow and onPermissionConfirmed,
        // are handled. fullyGranted turns false only for a denial without a rationale. A plain
        // denial leaves it true, so the outcome then depends on PermissionHelper.hasPermissions;
        // if that fails, the permission dialog opens instead of recording.
        if (event.requestCode == 2369) {
            boolean fullyGranted = true;
            for (int i = 0; i < event.permissions.length; i++) {
                String permission = event.permissions[i];
                if (event.grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        // Denied with "don't ask again": remember it so the dialog opens settings instead
                        fullyGranted = false;
                        SharedPreferences settings = activity.getSharedPreferences(sharingPrefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(deniedNotAskKey, -1).apply();
                    }
                }
            }
            if (fullyGranted && PermissionHelper.hasPermissions(activity)) {
                startRecordingFlow();
            } else {
                showPermissionDialog();
            }
        }
    }
}
