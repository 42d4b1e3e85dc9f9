/*
 * A settings screen that shows the recorder's preferences and writes the user's changes back to
 * RecorderPreference. When the view is ready, ButterKnife binds the annotated views, then
 * setUpViews starts one background read per preference and hands each value to a main-thread
 * update method that first checks the fragment is still attached. Row clicks either flip a switch,
 * whose change listener stores the value, or open a small radio-button dialog whose handler writes
 * the choice, refreshes the row and dismisses the dialog. File type and quality changes are
 * announced with a RecordSettingsChangedEvent, and the fragment receives reset, ads-ready and
 * permission-result events only between onStart and onStop.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.misoundrecorder.RecorderPreference;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.UtilsFun;
import com.media.bestrecorder.audiorecorder.R;
import com.media.bestrecorder.audiorecorder.activity.MicroAudjustActivity;
import com.media.bestrecorder.audiorecorder.activity.PrefixNameActivity;
import com.media.bestrecorder.audiorecorder.activity.RemoveAdsActivity;
import com.media.bestrecorder.audiorecorder.style.ChangeBgActivity;
import com.util.lib.iap.IAPActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.InsetsHelper;
import unnamed.AdsReadyEvent;
import unnamed.FeatureGate;
import unnamed.RecordSettingsChangedEvent;
import unnamed.ResetEvent;
import unnamed.PermissionResultEvent;
import unnamed.BaseFragment;
import unnamed.FileUtils;

/**
 * Hosted as a fragment, since it extends BaseFragment; activity, handler, unbinder, addDisposable
 * and loadNativeAds are not declared here and are inherited.
 */
@SuppressLint("NonConstantResourceId")
public class SettingActivity extends BaseFragment {

    /**
     * Container that loadBannerAd fills with the native banner layout.
     */
    @BindView(R.id.ll_ads)
    ViewGroup viewAds;
    @BindView(R.id.layout_remove_ads)
    View layoutRemoveAds;
    /**
     * Shows the trash capacity as a count followed by the st_files string, for example "20 files".
     */
    @BindView(R.id.tv_size_trash)
    TextView tvSizeTrash;
    /**
     * Shows either the prefix label plus the stored prefix, or the timestamp when prefixing is
     * off.
     */
    @BindView(R.id.tv_prefix_settings)
    TextView sTvPrefix;
    @BindView(R.id.image_location)
    ImageView imageLocation;
    @BindView(R.id.layout_keep_notificaction)
    View viewKeepNotification;
    @BindView(R.id.image_type_file)
    ImageView imageType;
    /**
     * Shows the current save path, set at setup and by onLocationSelected.
     */
    @BindView(R.id.location_path)
    TextView locationRecorder;
    /**
     * Storage note from UtilsFun.noteStorage, with the SD-card or phone variant chosen together
     * with the location icon.
     */
    @BindView(R.id.text_note)
    TextView textNote;
    @BindView(R.id.toggle_keep_notification)
    SwitchCompat toggleNotification;
    @BindView(R.id.toggle_keep_screen_on)
    SwitchCompat toggleKeepScreenOn;
    @BindView(R.id.location_recording)
    View viewLocation;
    @BindView(R.id.toggle_pause_during)
    SwitchCompat togglePauseDuring;
    @BindView(R.id.toggle_trash)
    SwitchCompat toggleTrash;
    @BindView(R.id.tv_show_quality)
    TextView tvShowQuality;
    /**
     * Trash size row, visible only while the trash switch is on.
     */
    @BindView(R.id.layout_trash_file)
    RelativeLayout expandTrash;

    /**
     * Captured once per setUpViews with the yyyy_MM_dd_HH_mm_ss pattern and Locale.US, so the
     * digits stay ASCII on any device locale. It serves as the prefix label when prefixing is off
     * and is passed to PrefixNameActivity.
     */
    public String timestamp;

    /**
     * Attaches an empty Bundle as arguments, so getArguments() is non-null for this fragment.
     */
    public static SettingActivity newInstance() {
        Bundle bundle = new Bundle();
        SettingActivity fragment = new SettingActivity();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs from onViewReady after binding, so every bound field is set. Results come back through
     * the main-thread scheduler, so when this method runs on the main thread they arrive after it
     * returns. By then every switch listener below is attached, and a loaded value that changes a
     * switch fires that switch's listener.
     */
    private void setUpViews(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Get current time
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        timestamp = dataformat.format(new Date());

        // Each preference read runs on the io scheduler, and its result reaches an update method
        // that returns early once the fragment is detached.
        addDisposable("prefix", Single.fromCallable(this::getPrefixText)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updatePrefix)
        );
        addDisposable("sizeTrash", Single.fromCallable(this::getSizeTrash)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateSizeTrashText)
        );

        boolean isHideLocationAndType = FileUtils.isScopedStorageRequired();
        // The location row and its divider are hidden when FileUtils says so, or when no external
        // SD path is known, whether null or empty.
        if (isHideLocationAndType || TextUtils.isEmpty(RecorderService.pathExtSDCard)) {
            InsetsHelper.setVisible(viewLocation, false);
            InsetsHelper.setVisible(v.findViewById(R.id.line_save), false);
        }
        addDisposable("screenOn", Single.fromCallable(this::getKeepScreenOn)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateKeepScreenToggle)
        );
        addDisposable("pauseDuring", Single.fromCallable(this::getPauseDuring)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updatePauseDuringToggle)
        );
        // Replaced only when pathExtSDCard is non-null, so an empty path still changes this text,
        // unlike the TextUtils.isEmpty check above.
        TextView tvNotificationSD = v.findViewById(R.id.notification_sdcard);
        if (RecorderService.pathExtSDCard != null) {
            tvNotificationSD.setText(getResources().getString(R.string.location_of_recording) + "(SD Card " + getResources().getString(R.string.avaliable_infomation) + ")");
        }
        addDisposable("isWav", Single.fromCallable(this::isWav)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateFileTypeIcon)
        );
        addDisposable("keepNotification", Single.fromCallable(this::getKeepNotification)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateNotificationToggle)
        );
        toggleNotification.setOnCheckedChangeListener(this::onNotificationToggled);
        toggleTrash.setOnCheckedChangeListener(this::onTrashToggled);
        addDisposable("toggleTrash", Single.fromCallable(this::getTrashEnabled)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateTrashToggle)
        );
        addDisposable("showQuality", Single.fromCallable(this::getQualityText)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::updateQualityText)
        );

        // A missing KEY_LOCATION_RECORDER reads as "", which falls back to getSavePath.
        SharedPreferences preferences = activity.getSharedPreferences(RecorderPreference.Preference_Recorder, Context.MODE_PRIVATE);
        String locationDefault = preferences.getString(RecorderPreference.KEY_LOCATION_RECORDER, "");
        if (locationDefault.isEmpty()) {
            locationDefault = RecorderPreference.getSavePath(activity);
        }
        locationRecorder.setText(locationDefault);
        // equals returns false when pathExtSDCard is null, so the phone icon and note are shown
        // whenever no SD path is known.
        if (locationDefault.equals(RecorderService.pathExtSDCard)) {
            imageLocation.setImageResource(R.drawable.ic_sd_card_24);
            textNote.setText(UtilsFun.noteStorage(activity, true));

        } else {
            imageLocation.setImageResource(R.drawable.ic_phone_android_24);
            textNote.setText(UtilsFun.noteStorage(activity, false));
        }
        togglePauseDuring.setOnCheckedChangeListener(this::onPauseDuringToggled);
        toggleKeepScreenOn.setOnCheckedChangeListener(this::onKeepScreenToggled);

        // String.toUpperCase() uses the device's default locale for the section headers.
        String nameBasicSetting = getString(R.string.smart_app).toUpperCase();
        TextView textBasicSetting = v.findViewById(R.id.basic_setting_section);
        textBasicSetting.setText(nameBasicSetting);

        String nameAdvanceSetting = getString(R.string.advance).toUpperCase();
        TextView textAdvanceSetting = v.findViewById(R.id.advance_setting_section);
        textAdvanceSetting.setText(nameAdvanceSetting);

        // Starts the ad chain 10 ms later through handler instead of inside view setup.
        handler.postDelayed(this::scheduleAds, 10);
    }

    /**
     * READ_PHONE_STATE gates the pause-during option: getPauseDuring and the PermissionResultEvent
     * handler both check it.
     */
    public final boolean hasPhonePermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only flips the switch; onKeepScreenToggled then stores the value and updates the window
     * flag.
     */
    @OnClick(R.id.layout_keep_screen_on)
    public void OnClickKeepScreen() {
        toggleKeepScreenOn.setChecked(!toggleKeepScreenOn.isChecked());
    }

    @OnClick(R.id.layout_pause_during)
    public void OnClickPauseDuring() {
        togglePauseDuring.setChecked(!togglePauseDuring.isChecked());
    }

    /**
     * The Integer is unboxed into the text, for example 30 becomes "30 " plus the st_files string.
     */
    public final void updateSizeTrashText(Integer size) {
        if (isNotAttached()) return;
        tvSizeTrash.setText(size + " " + getString(R.string.st_files));
    }

    /**
     * Sets the switch and the trash row visibility together. If the switch changes, onTrashToggled
     * also fires and writes the same value back.
     */
    public final void updateTrashToggle(Boolean isShowTrash) {
        if (isNotAttached()) return;
        toggleTrash.setChecked(isShowTrash);
        InsetsHelper.setVisible(expandTrash, isShowTrash);
    }

    public final void updateQualityText(String qualityText) {
        if (isNotAttached()) return;
        tvShowQuality.setText(qualityText);
    }

    /**
     * Negates the stored value rather than the switch state; onTrashToggled then persists it and
     * toggles the size row.
     */
    @OnClick(R.id.ln_toggle_trash)
    public void OnClickTrash() {
        boolean isChecked = RecorderPreference.getToggleTrash(activity);
        toggleTrash.setChecked(!isChecked);
    }

    /**
     * Keeps the trash size row visibility in step with the switch and stores the new state.
     */
    public final void onTrashToggled(CompoundButton buttonView, boolean isChecked) {
        InsetsHelper.setVisible(expandTrash, isChecked);
        RecorderPreference.setToggleTrash(activity, isChecked);
    }

    /**
     * A null or empty prefix leaves the label as it is.
     */
    public final void updatePrefix(String prefix) {
        if (isNotAttached()) return;
        if (!TextUtils.isEmpty(prefix)) sTvPrefix.setText(prefix);
    }

    public final void updateNotificationToggle(Boolean isKeepNotification) {
        if (isNotAttached()) return;
        toggleNotification.setChecked(isKeepNotification);
    }

    public final void updateKeepScreenToggle(Boolean isKeepScreen) {
        if (isNotAttached()) return;
        toggleKeepScreenOn.setChecked(isKeepScreen);
    }

    public final void updatePauseDuringToggle(Boolean isPauseDuring) {
        if (isNotAttached()) return;
        togglePauseDuring.setChecked(isPauseDuring);
    }

    public final void updateFileTypeIcon(Boolean isWav) {
        if (isNotAttached()) return;
        if (isWav) {
            imageType.setImageResource(R.drawable.ic_type_wav);
        } else {
            imageType.setImageResource(R.drawable.ic_type_mp3);
        }
    }

    /**
     * Ignored while recording. The current type is pre-checked before the listener is attached, so
     * that first check does not call onFileTypeSelected.
     */
    @OnClick(R.id.layout_file_type)
    public void OnClickFileType() {
        boolean isRecording = RecorderService.isRecording();
        if (isRecording) return;
        final Dialog fileTypeDialog = new Dialog(activity);
        fileTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fileTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fileTypeDialog.setContentView(R.layout.dialog_choose_file_type);

        RadioGroup rGroupFileType = fileTypeDialog.findViewById(R.id.rad_group_file_type);
        boolean isTypeWav = RecorderPreference.getIsWav(activity);
        if (isTypeWav) {
            rGroupFileType.check(R.id.rad_button_file_type_wav);
        } else {
            rGroupFileType.check(R.id.rad_button_file_type_mp3);
        }
        rGroupFileType.setOnCheckedChangeListener((group, checkedId) -> onFileTypeSelected(fileTypeDialog, group, checkedId));
        fileTypeDialog.show();
    }

    /**
     * Posts RecordSettingsChangedEvent and dismisses on any checked id, so the dialog closes on
     * the first selection.
     */
    public final void onFileTypeSelected(Dialog fileTypeDialog, RadioGroup group, int checkedId) {
        if (checkedId == R.id.rad_button_file_type_mp3) {
            RecorderPreference.setIsWav(activity, false);
            imageType.setImageResource(R.drawable.ic_type_mp3);
        }

        if (checkedId == R.id.rad_button_file_type_wav) {
            RecorderPreference.setIsWav(activity, true);
            imageType.setImageResource(R.drawable.ic_type_wav);
        }
        EventBus.getDefault().post(new RecordSettingsChangedEvent());
        fileTypeDialog.dismiss();
    }

    /**
     * Not blocked while recording. The stored SD-card flag is pre-checked before the listener is
     * attached, so opening the dialog writes nothing.
     */
    @OnClick(R.id.location_recording)
    public void OnClickLocation() {
        final Dialog locationDialog = new Dialog(activity);
        locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        locationDialog.setCanceledOnTouchOutside(true);
        locationDialog.setContentView(R.layout.dialog_choose_location);

        RadioGroup rGroupLocation = locationDialog.findViewById(R.id.rad_group_location);
        Boolean isUseSDCard = RecorderPreference.getUseSDCard(activity);
        if (isUseSDCard) {
            rGroupLocation.check(R.id.rad_button_sdcard);
        } else {
            rGroupLocation.check(R.id.rad_button_internal);
        }

        rGroupLocation.setOnCheckedChangeListener((group, checkedId) -> onLocationSelected(locationDialog, group, checkedId));
        locationDialog.show();
    }

    /**
     * Choosing internal storage resets the save path to getPathDefault. Choosing the SD card with
     * a null or empty pathExtSDCard only shows a toast and leaves the preferences unchanged. The
     * dialog is dismissed in every case, and the next open re-reads getUseSDCard.
     */
    public final void onLocationSelected(Dialog locationDialog, RadioGroup group, int checkedId) {
        if (checkedId == R.id.rad_button_internal) {
            RecorderPreference.setUseSDCard(activity, false);
            String pathDefault = RecorderPreference.getPathDefault(activity);
            RecorderPreference.setChangSavePath(activity, pathDefault);
            locationRecorder.setText(pathDefault);
            imageLocation.setImageResource(R.drawable.ic_phone_android_24);
            textNote.setText(UtilsFun.noteStorage(activity, false));
        }

        if (checkedId == R.id.rad_button_sdcard) {
            boolean isPathEmpty = TextUtils.isEmpty(RecorderService.pathExtSDCard);
            if (isPathEmpty) {
                String note = getResources().getString(R.string.insert_sd_card);
                Toast.makeText(activity, note, Toast.LENGTH_SHORT).show();
            } else {
                RecorderPreference.setUseSDCard(activity, true);
                RecorderPreference.setChangSavePath(activity, RecorderService.pathExtSDCard);
                locationRecorder.setText(RecorderService.pathExtSDCard);
                imageLocation.setImageResource(R.drawable.ic_sd_card_24);
                textNote.setText(UtilsFun.noteStorage(activity, true));
            }
        }

        locationDialog.dismiss();
    }

    /**
     * Button labels are built at run time as 10, 20 and 30 files. A stored size outside those
     * three pre-checks 20: a stored 15 shows 20 checked, and 15 stays stored until the user picks.
     */
    @OnClick(R.id.layout_trash_file)
    public void OnClickSizeTrash() {
        final Dialog sizeTrashDialog = new Dialog(activity);
        sizeTrashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sizeTrashDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sizeTrashDialog.setContentView(R.layout.dialog_size_trash_file);

        RadioGroup rGroupSizeTrash = sizeTrashDialog.findViewById(R.id.rad_group_size_trash);
        int sizeFileTrash = RecorderPreference.getSizeFileTrash(activity);
        RadioButton button10File = sizeTrashDialog.findViewById(R.id.rad_button_10_file);
        button10File.setText("10 " + getString(R.string.st_files));
        RadioButton button20File = sizeTrashDialog.findViewById(R.id.rad_button_20_file);
        button20File.setText("20 " + getString(R.string.st_files));
        RadioButton button30File = sizeTrashDialog.findViewById(R.id.rad_button_30_file);
        button30File.setText("30 " + getString(R.string.st_files));
        if (sizeFileTrash == 10) {
            rGroupSizeTrash.check(R.id.rad_button_10_file);
        } else if (sizeFileTrash == 20) {
            rGroupSizeTrash.check(R.id.rad_button_20_file);
        } else if (sizeFileTrash == 30) {
            rGroupSizeTrash.check(R.id.rad_button_30_file);
        } else {
            rGroupSizeTrash.check(R.id.rad_button_20_file);
        }
        rGroupSizeTrash.setOnCheckedChangeListener((group, checkedId) -> onSizeTrashSelected(sizeTrashDialog, group, checkedId));
        sizeTrashDialog.show();
    }

    /**
     * Each button id maps to 10, 20 or 30. The label is rebuilt by reading the stored size back
     * instead of reusing the chosen number.
     */
    public final void onSizeTrashSelected(Dialog sizeTrashDialog, RadioGroup group, int checkedId) {
        if (checkedId == R.id.rad_button_10_file) {
            RecorderPreference.setSizeFileTrash(activity, 10);
        }

        if (checkedId == R.id.rad_button_20_file) {
            RecorderPreference.setSizeFileTrash(activity, 20);
        }

        if (checkedId == R.id.rad_button_30_file) {
            RecorderPreference.setSizeFileTrash(activity, 30);
        }

        if (checkedId == R.id.rad_button_20_file) {
            RecorderPreference.setSizeFileTrash(activity, 20);
        }

        tvSizeTrash.setText(RecorderPreference.getSizeFileTrash(activity) + " " + getString(R.string.st_files));
        sizeTrashDialog.dismiss();
    }

    /**
     * Microphone adjustment cannot be opened while recording.
     */
    @OnClick(R.id.layout_micro_audjust)
    public void OnClickMicro() {
        boolean isRecording = RecorderService.isRecording();
        if (isRecording) return;
        Intent micAdj = new Intent(activity, MicroAudjustActivity.class);
        startActivity(micAdj);
    }

    /**
     * Ignored while recording. setChecked also fires onNotificationToggled, which stores the same
     * value, so the write below repeats it.
     */
    @OnClick(R.id.layout_keep_notificaction)
    public void OnClickNotification() {
        boolean isRecording = RecorderService.isRecording();
        if (isRecording) return;
        final boolean isChecked = !toggleNotification.isChecked();
        toggleNotification.setChecked(isChecked);
        RecorderPreference.setKeepNotification(activity, isChecked);

    }

    /**
     * Passes the timestamp as "value_timer"; request code 9999 is matched in onActivityResult to
     * refresh the prefix label.
     */
    @OnClick(R.id.layout_prefix_file)
    public void OnClickPrefix() {
        boolean isRecording = RecorderService.isRecording();
        if (isRecording) return;
        Intent prefixIntent = new Intent(activity, PrefixNameActivity.class);
        prefixIntent.putExtra("value_timer", timestamp);
        startActivityForResult(prefixIntent, 9999);
    }

    /**
     * Ignored while recording. Sample rates map to the 11, 16, 22 and 44 kHz buttons. Any other
     * stored rate pre-checks 44 kHz, so a stored 8000 shows 44 kHz without being changed.
     */
    @OnClick(R.id.layout_rec_quality)
    public void OnClickQuality() {
        boolean isRecording = RecorderService.isRecording();
        if (isRecording) return;
        final Dialog qualityDialog = new Dialog(activity);
        qualityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qualityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        qualityDialog.setContentView(R.layout.dialog_choose_quality);

        RadioGroup rGroupQuality = qualityDialog.findViewById(R.id.rad_group_frame_rate);
        int sampleRate = RecorderPreference.kGetSampleRate(activity);
        if (sampleRate == 11025) {
            rGroupQuality.check(R.id.rad_button_frame_rate_11kHz);
        } else if (sampleRate == 16000) {
            rGroupQuality.check(R.id.rad_button_frame_rate_16kHz);
        } else if (sampleRate == 22050) {
            rGroupQuality.check(R.id.rad_button_frame_rate_22kHz);
        } else if (sampleRate == 44100) {
            rGroupQuality.check(R.id.rad_button_frame_rate_44kHz);
        } else {
            rGroupQuality.check(R.id.rad_button_frame_rate_44kHz);
        }

        rGroupQuality.setOnCheckedChangeListener((group, checkedId) -> onQualitySelected(qualityDialog, group, checkedId));
        qualityDialog.show();
    }

    /**
     * Maps the checked button to 11025, 16000, 22050 or 44100 Hz. It then refreshes the label from
     * showQuality, posts RecordSettingsChangedEvent and dismisses, even when the id matches none
     * of them.
     */
    public final void onQualitySelected(Dialog qualityDialog, RadioGroup group, int checkedId) {
        if (checkedId == R.id.rad_button_frame_rate_11kHz) {
            RecorderPreference.setSampleRate(activity, 11025);
        }

        if (checkedId == R.id.rad_button_frame_rate_16kHz) {
            RecorderPreference.setSampleRate(activity, 16000);
        }

        if (checkedId == R.id.rad_button_frame_rate_22kHz) {
            RecorderPreference.setSampleRate(activity, 22050);
        }

        if (checkedId == R.id.rad_button_frame_rate_44kHz) {
            RecorderPreference.setSampleRate(activity, 44100);
        }


        tvShowQuality.setText(RecorderPreference.showQuality(activity));
        EventBus.getDefault().post(new RecordSettingsChangedEvent());
        qualityDialog.dismiss();
    }

    /**
     * Any Exception from the launch is swallowed, so the tap then does nothing.
     */
    @OnClick(R.id.layout_remove_ads)
    public void OnClickRemoveAds() {
        try {
            IAPActivity.startActivityUnlessAdFree(activity, RemoveAdsActivity.class);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike most rows, this one is not blocked while recording.
     */
    @OnClick(R.id.layout_style_bg)
    public void OnClickChangeBG() {
        Intent changeBgActivity = new Intent(activity, ChangeBgActivity.class);
        startActivity(changeBgActivity);
    }

    /**
     * Acts only on request 9999 and only when views are bound (unbinder non-null). On RESULT_OK
     * the label shows the prefix label plus "prefix_name" if prefixing is enabled, otherwise the
     * timestamp. Other result codes leave the label alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999 && unbinder != null) {
            if (resultCode == Activity.RESULT_OK) {
                String valuePrefix = data.getStringExtra("prefix_name");
                boolean isPrefix = RecorderPreference.getIsPrefix(activity);
                if (isPrefix) {
                    sTvPrefix.setText(getString(R.string.s_tv_prefix) + " " + valuePrefix);
                } else {
                    sTvPrefix.setText(timestamp);
                }

            }
        }
    }

    /**
     * Registration here is paired with unregister in onStop, so events posted while the fragment
     * is stopped do not reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called through handler from setUpViews, 10 ms after setup.
     */
    public final void scheduleAds() {
        loadAds();
    }

    private void loadAds() {
        // Banner ads load only when FeatureGate allows them. AdsReadyEvent calls this again so the
        // state can be rechecked.
        if (FeatureGate.canShowAds(activity)) {
            handler.post(this::loadBannerAd);
        }
    }

    /**
     * Uses one ad unit string and the white list-bottom layout, inflated into viewAds.
     */
    public final void loadBannerAd() {
        loadNativeAds(new int[]{R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, viewAds);
    }

    /**
     * Runs on the io scheduler. With prefixing on and a stored prefix "Lecture", it returns the
     * s_tv_prefix string, a space, then "Lecture". Otherwise it returns the setup timestamp.
     */
    public final String getPrefixText() {
        boolean isPrefix = RecorderPreference.getIsPrefix(activity);
        if (isPrefix) {
            return getString(R.string.s_tv_prefix) + " " + RecorderPreference.getPrefixFile(activity);
        } else {
            return timestamp;
        }
    }

    public final Integer getSizeTrash() {
        return RecorderPreference.getSizeFileTrash(activity);
    }

    public final Boolean getTrashEnabled() {
        return RecorderPreference.getToggleTrash(activity);
    }

    public final String getQualityText() {
        return RecorderPreference.showQuality(activity);
    }

    /**
     * Reports true only if READ_PHONE_STATE is granted and the preference is true. A stored true
     * with a revoked permission shows the switch off, and if the switch was on, its listener then
     * stores false.
     */
    public final Boolean getPauseDuring() {
        return hasPhonePermission() && RecorderPreference.getPauseDuring(activity);
    }

    public final Boolean getKeepScreenOn() {
        return RecorderPreference.getKeepScreenOn(activity);
    }

    public final Boolean getKeepNotification() {
        return RecorderPreference.getKeepNotification(activity);
    }

    public final Boolean isWav() {
        return RecorderPreference.getIsWav(activity);
    }

    private void reset() {

    }

    /**
     * Returns true at once if the permission is already granted. Otherwise it starts the system
     * request with the given code and returns false. The answer arrives later, as a
     * PermissionResultEvent for this screen.
     */
    public final boolean requestPhonePermission(Activity context, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * While recording, the switch is put back. CompoundButton does not call its listener again
     * from inside its own callback, so the revert does not recurse, and nothing is stored.
     */
    public final void onNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (RecorderService.isRecording()) {
            toggleNotification.setChecked(!isChecked);
        } else {
            RecorderPreference.setKeepNotification(activity, isChecked);
        }
    }

    /**
     * Applies FLAG_KEEP_SCREEN_ON to the host activity's window at once, besides storing the
     * choice.
     */
    public final void onKeepScreenToggled(CompoundButton buttonView, boolean isChecked) {
        RecorderPreference.setKeepScreenOn(activity, isChecked);
        if (isChecked) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Turning it on stores true only if the permission is already held; otherwise the stored value
     * waits for the PermissionResultEvent with code 2370. Turning it off always stores false.
     */
    public final void onPauseDuringToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // the result of this request comes back as a PermissionResultEvent with the same code
            boolean isGranted = requestPhonePermission(activity, 2370);
            if (isGranted) {
                RecorderPreference.setPauseDuring(activity, true);
            }
        } else {
            RecorderPreference.setPauseDuring(activity, false);
        }
    }

    /**
     * Runs reset() on the main thread when a ResetEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetEvent ev) {
        reset();
    }

    /**
     * Retries loadAds on the main thread, which loads the banner only if FeatureGate now allows
     * ads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdsReadyEvent ev) {
        loadAds();
    }

    /**
     * Handles only request code 2370. Granted stores pause-during as true. Denied unticks the
     * switch, which fires onPauseDuringToggled with false and stores false. The null check covers
     * an event arriving before views are bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PermissionResultEvent ev) {
        if (ev.requestCode == 2370) {
            if (hasPhonePermission()) {
                RecorderPreference.setPauseDuring(activity, true);
            } else {
                if (togglePauseDuring != null) {
                    togglePauseDuring.setChecked(false);
                }
            }
        }
    }

    /**
     * Layout inflated by the base fragment before onViewReady receives the view.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    /**
     * reset() runs only if the views were bound, which is when unbinder is non-null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder == null) return;
        reset();
    }

    /**
     * Binding must come first, because setUpViews reads and writes the bound fields, and unbinder
     * being set marks the views as bound for onActivityResult and onDestroyView.
     */
    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        setUpViews(view, savedInstanceState);
    }
}
