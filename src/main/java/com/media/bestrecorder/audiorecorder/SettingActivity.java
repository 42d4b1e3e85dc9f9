/*
 * Shows and edits the recorder's settings: output format, sample rate, save location, file-name
 * prefix, trash size, and the keep-screen-on, keep-notification and pause-during toggles. onCreate
 * reads each stored value through SoundRecorderPreferenceActivity's static getters and binds it to
 * a view. Each row's listener, toggle or radio dialog then writes the choice back through the
 * matching setter and refreshes the label or icon on screen. While RecorderService reports a
 * recording, the quality, file-type, location and prefix rows are disabled, and the
 * keep-notification toggle snaps back. Values from other screens arrive in onActivityResult under
 * request codes 1234 and 9999, and the phone-state permission answer arrives under 2368. One
 * native ad is loaded after onCreate, tries a second ad unit once on failure, and is released in
 * onDestroy.
 */
package com.media.bestrecorder.audiorecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdView;
import com.util.lib.iap.IAPActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityCompat;
import unnamed.AdConfig;
import unnamed.AdError;
import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdManager;
import unnamed.AdRequest;
import unnamed.BannerAdHelper;
import unnamed.ContextCompat;
import unnamed.InterstitialAds;
import unnamed.MailSender;
import unnamed.NativeAd;

/**
 * Most fields are views looked up once in onCreate; the anonymous listeners and dialogs later read
 * and update them.
 */
public class SettingActivity extends BaseActivity {

    LinearLayout fileListTab;// Button list_file_record
    ImageView recordingProgress;
    LinearLayout keepScreenOnLayout;//layout setting keep_screen_on

    LinearLayout pauseDuringLayout;//layout setting pause during
    LinearLayout fileTypeLayout;//layout setting file type
    ToggleButton keepNotificationToggle;
    ToggleButton keepScreenOnToggle;
    ToggleButton pauseDuringToggle;
    LinearLayout feedbackLayout;
    LinearLayout locationLayout;
    /**
     * Set to this in onCreate; the listeners and dialogs use it for preference calls and toasts.
     */
    Context context;
    TextView locationPathText;
    /**
     * Save path shown in the location row, resolved once in onCreate from the raw preference or
     * its fallback.
     */
    String savePath;
    LinearLayout microAdjustLayout;
    LinearLayout qualityLayout;
    LinearLayout callRecorderLayout;
    LinearLayout removeAdsLayout, prefixFileLayout;
    TextView qualityText;
    TextView storageNoteText;
    TextView prefixText;
    ImageView fileTypeImage, locationImage, recorderTabButton;
    /**
     * externalStoragePath is the device's external storage root and is used in onActivityResult to
     * sort a picked path into internal or SD. currentTimeName is a timestamp taken once in
     * onCreate.
     */
    String externalStoragePath, currentTimeName;
    TextView trashSizeText, trashToggle;
    LinearLayout trashSizeLayout;
    AdView adView;
    LinearLayout keepNotificationLayout;
    ImageView giftAdButton;
    /**
     * Opens RemoveAdsActivity through IAPActivity.start; any exception is printed and swallowed,
     * so a failed launch leaves the user on this screen with no message.
     */
    OnClickListener removeAdsClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            try {
                IAPActivity.start(SettingActivity.this, RemoveAdsActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Opens the prefix editor under request code 9999, which onActivityResult handles. It passes
     * the onCreate timestamp as "value_timer" so the editor can show a sample name.
     */
    OnClickListener prefixClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingActivity.this, PrefixNameActivity.class);
            intent.putExtra("value_timer", currentTimeName);
            startActivityForResult(intent, 9999);
        }
    };
    /**
     * Shared by the recorder tab button and the recording-progress image; both just behave like
     * the back key.
     */
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            SettingActivity.this.onBackPressed();
        }
    };
    /**
     * Calls MailSender.open; exceptions are printed and swallowed so the tap simply does nothing
     * on failure.
     */
    OnClickListener callRecorderClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            try {
                MailSender.open(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Row taps are ignored while recording. Otherwise the toggle is flipped, and setChecked also
     * fires the toggle's own change listener from onCreate. That listener stores the same value,
     * so the preference is written twice with one value.
     */
    OnClickListener keepNotificationClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (RecorderService.isRecording()) {
                return;
            }
            boolean checked = !keepNotificationToggle.isChecked();
            keepNotificationToggle.setChecked(checked);
            SoundRecorderPreferenceActivity.setKeepNotification(SettingActivity.this, checked);
        }
    };
    /**
     * Kept so onDestroy can release the shown ad; it is null while nothing is loaded.
     */
    private NativeAd currentNativeAd;
    /**
     * nativeAdContainer and nativeAdLayout record where and how the last loaded ad was populated.
     */
    private ViewGroup nativeAdContainer;
    private int nativeAdLayout;
    /**
     * 0 means the next load uses the first ad unit; it becomes 1 after one failure so the retry
     * uses the second unit.
     */
    int nativeAdRetryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        // Assigned before any listener can fire, since the listeners and dialogs all pass context
        // to the preference helpers.
        context = this;
        // check tab recorder
        recorderTabButton = (ImageView) this.findViewById(R.id.btn_tab_recorder);
        recorderTabButton.setOnClickListener(backClickListener);
        // check tab file list
        fileListTab = (LinearLayout) this.findViewById(R.id.tab_file_list);

        recordingProgress = (ImageView) findViewById(R.id.circle_progress);

        // get value prefix file
        prefixFileLayout = (LinearLayout) findViewById(R.id.layout_prefix_file);
        prefixFileLayout.setOnClickListener(prefixClickListener);
        prefixText = (TextView) findViewById(R.id.tv_prefix_settings);
        // US locale keeps the digits ASCII on every device. The pattern gives an
        // underscore-separated stamp from year down to seconds, which is used as a sample file
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date date = new Date();
        currentTimeName = sdf.format(date);
        // With a prefix enabled, the row shows the localized prefix label plus the stored prefix;
        // otherwise it shows the timestamp as the name files would get.
        if (SoundRecorderPreferenceActivity.getIsPrefix(context)) {
            prefixText.setText(getString(R.string.s_tv_prefix) + " " + SoundRecorderPreferenceActivity.getPrefixFile(context));
        } else {
            prefixText.setText(currentTimeName);
        }

        //TRASH
        trashSizeLayout = (LinearLayout) findViewById(R.id.layout_trash_file);
        trashSizeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTrashSizeDialog();
            }
        });

        trashSizeText = (TextView) findViewById(R.id.tv_size_trash);
        // Shows the stored trash limit followed by the localized "files" word, e.g. 20 becomes "20
        // <files>".
        trashSizeText.setText(SoundRecorderPreferenceActivity.getSizeFileTrash(context) + " " + getString(R.string.st_files));
        trashToggle  = (TextView) findViewById(R.id.ln_toggle_trash);
        // The switch icon and the size row follow the stored trash flag; the size row is only
        // visible while trash is on.
        if(SoundRecorderPreferenceActivity.getToggleTrash(context)){
            trashToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_on_trash, 0);
            trashSizeLayout.setVisibility(View.VISIBLE);
        } else {
            trashToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_off_trash, 0);
            trashSizeLayout.setVisibility(View.GONE);
        }

        trashToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag rather than the icon, switches the icon and the size row
                // to the opposite state, then stores the negation, so the screen and the
                // preference flip together.
                boolean trashOn = SoundRecorderPreferenceActivity.getToggleTrash(context);
                if(trashOn){
                    trashToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_off_trash, 0);
                    trashSizeLayout.setVisibility(View.GONE);
                } else {
                    trashToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_on_trash, 0);
                    trashSizeLayout.setVisibility(View.VISIBLE);
                }
                SoundRecorderPreferenceActivity.setToggleTrash(context,!trashOn);
            }
        });

        recordingProgress.setOnClickListener(backClickListener);

        //remove Ads
        removeAdsLayout = (LinearLayout) findViewById(R.id.layout_remove_ads);
        // Premium users never see the remove-ads row.
        if (AdManager.isPremium(SettingActivity.this)) {
            removeAdsLayout.setVisibility(View.GONE);
        } else {
            removeAdsLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout remove_ads = (LinearLayout) findViewById(R.id.remove_ads);
        remove_ads.setOnClickListener(removeAdsClickListener);

        // check tab setting
        LinearLayout head_setting = (LinearLayout) this.findViewById(R.id.tab_setting);
        pauseDuringToggle = (ToggleButton) findViewById(R.id.toggle_pause_during);
        pauseDuringLayout = (LinearLayout) findViewById(R.id.layout_pause_during);

        keepScreenOnToggle = (ToggleButton) findViewById(R.id.toggle_keep_screen_on);
        keepScreenOnLayout = (LinearLayout) findViewById(R.id.layout_keep_screen_on);
        fileTypeLayout = (LinearLayout) findViewById(R.id.layout_file_type);
        feedbackLayout = (LinearLayout) findViewById(R.id.ln_feed_back);
        // get location
        locationLayout = (LinearLayout) findViewById(R.id.location_recording);
        storageNoteText = (TextView) findViewById(R.id.text_note);

        // The location row and its divider line are hidden when storage is restricted or no
        // external SD path is known. Its click listener then can never fire.
        if (BannerAdHelper.isStorageRestricted() || TextUtils.isEmpty(RecorderService.pathExtSDCard)) {
            findViewById(R.id.line_save).setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
        }

        locationPathText = (TextView) findViewById(R.id.location_path);
        // These setChecked calls run before the change listeners are attached further down, so
        // restoring state here stores nothing and requests no permission.
        keepScreenOnToggle.setChecked(SoundRecorderPreferenceActivity.getKeepScreenOn(this));
        // The pause toggle only starts checked if the preference is on and the phone-state
        // permission is currently granted, so a revoked permission shows as off.
        pauseDuringToggle.setChecked(hasPhoneStatePermission() && SoundRecorderPreferenceActivity.getPauseDuring(this));
        externalStoragePath = Environment.getExternalStorageDirectory().toString();
        UtilsFun.creatFolderExtSDCard(context, externalStoragePath);
        int sizeBitrate = SoundRecorderPreferenceActivity.getBitrate(context);
        UtilsFun.checkSpaceAndSaveValue(context, externalStoragePath, sizeBitrate);
        //show SDCard
        TextView txt_note_SDCard = (TextView) findViewById(R.id.notification_sdcard);

        // Adds an "SD Card available" note to the location header whenever an external SD path is
        // set.
        if (RecorderService.pathExtSDCard != null) {
            txt_note_SDCard.setText(getResources().getString(R.string.location_of_recording) + "(SD Card " + getResources().getString(R.string.avaliable_infomation) + ")");
        }
        locationImage = (ImageView) findViewById(R.id.image_location);
        fileTypeImage = (ImageView) findViewById(R.id.image_type_file);
        // The format icon reflects the stored WAV flag; false means MP3.
        if (SoundRecorderPreferenceActivity.getIsWav(context)) {
            fileTypeImage.setImageResource(R.drawable.ic_type_wav);
        } else {
            fileTypeImage.setImageResource(R.drawable.ic_type_mp3);
        }

        callRecorderLayout = (LinearLayout) findViewById(R.id.layout_call_recorder);
        callRecorderLayout.setOnClickListener(callRecorderClickListener);
        keepNotificationToggle = (ToggleButton) findViewById(R.id.toggle_keep_notification);

        keepNotificationLayout = (LinearLayout) findViewById(R.id.layout_keep_notificaction);
        keepNotificationLayout.setOnClickListener(keepNotificationClickListener);
        microAdjustLayout = (LinearLayout) findViewById(R.id.layout_micro_audjust);

        qualityLayout = (LinearLayout) findViewById(R.id.layout_rec_quality);
        // A disabled view does not deliver clicks, so format, quality, location and prefix cannot
        // change mid-recording. These rows stay disabled until the activity is recreated.
        if (RecorderService.isRecording()) {
            qualityLayout.setEnabled(false);
            fileTypeLayout.setEnabled(false);
            locationLayout.setEnabled(false);
            prefixFileLayout.setEnabled(false);
        }
        qualityText = (TextView) findViewById(R.id.tv_show_quality);
        keepNotificationToggle.setChecked(SoundRecorderPreferenceActivity.getKeepNotification(this));
        // While recording, the toggle is put back to its previous state. CompoundButton suppresses
        // listener calls made from inside its own listener, so this revert does not loop.
        keepNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (RecorderService.isRecording()) {
                    keepNotificationToggle.setChecked(!isChecked);
                } else {
                    SoundRecorderPreferenceActivity.setKeepNotification(SettingActivity.this, isChecked);
                }

            }
        });

        // showQuality formats the stored quality for display; the quality dialog calls it again
        // after each change.
        qualityText.setText(SoundRecorderPreferenceActivity.showQuality(this));
        microAdjustLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MicroAudjustActivity.class);
                startActivity(intent);

            }
        });

        qualityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showQualityDialog();
            }
        });

        // The raw "location_recoder" entry of the "recorder_preference" file is read first. An
        // empty or absent value falls back to getSavePath.
        SharedPreferences pref = getSharedPreferences("recorder_preference", MODE_PRIVATE);
        savePath = pref.getString("location_recoder", "");
        if ("".equals(savePath)) {
            savePath = SoundRecorderPreferenceActivity.getSavePath(this);
        }

        locationPathText.setText(savePath);

        // The SD icon and note are used only when the save path exactly equals the detected SD
        // path; any other path counts as internal.
        if (RecorderService.pathExtSDCard != null && savePath.equals(RecorderService.pathExtSDCard)) {
            locationImage.setImageResource(R.drawable.ic_sd_card);
            storageNoteText.setText(UtilsFun.noteStorage(this, true));
        } else {
            locationImage.setImageResource(R.drawable.ic_mobile_card);
            storageNoteText.setText(UtilsFun.noteStorage(this, false));
        }

        // Turning on asks for READ_PHONE_STATE. When the request is still pending, nothing is
        // stored here, and onRequestPermissionsResult (code 2368) either stores true or unchecks
        // the toggle. Turning off always stores false.
        pauseDuringToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean value) {
                if (value) {
                    boolean enable = requestPhoneStatePermission(SettingActivity.this, 2368);
                    if (enable) {
                        SoundRecorderPreferenceActivity.setPauseDuring(SettingActivity.this, true);
                    }
                } else {
                    SoundRecorderPreferenceActivity.setPauseDuring(SettingActivity.this, false);
                }
            }
        });

        keepScreenOnToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is stored first so that applyKeepScreenOn, which runs next,
                // applies it to this window right away.
                SoundRecorderPreferenceActivity.setKeepScreenOn(SettingActivity.this, isChecked);
                BannerAdHelper.applyKeepScreenOn(SettingActivity.this);
            }
        });
        fileListTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is finished before the list opens, so Back from the file list does not
                // return here.
                SettingActivity.this.finish();
                Intent intent = new Intent(SettingActivity.this, ListFileActivity.class);
                startActivity(intent);
            }
        });

        keepScreenOnLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Row taps only flip the toggle; saving and side effects stay in the toggle's
                // change listener.
                keepScreenOnToggle.setChecked(!keepScreenOnToggle.isChecked());
            }
        });

        pauseDuringLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through pauseDuringToggle's listener, so a row tap also triggers the
                // permission request when turning on.
                pauseDuringToggle.setChecked(!pauseDuringToggle.isChecked());

            }
        });
        fileTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showFileTypeDialog();
            }
        });

        feedbackLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject
                // comes from resources and the body is left empty.
                final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                final Uri uri = Uri.parse("mailto:support@contact.example");
                intent.setData(uri);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.title_mail));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    // If no app can handle the intent, ActivityNotFoundException is swallowed and
                    // the tap has no visible effect.
                    startActivity(Intent.createChooser(
                            intent, getResources()
                                    .getString(R.string.rate_dislike)));
                } catch (android.content.ActivityNotFoundException ex) {
                }

            }

        });

        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog();
            }
        });

        //set title of sections
        TextView textView;
        // Section headers are upper-cased using the device's default locale.
        String section_title = getString(R.string.smart_app).toUpperCase();
        textView = (TextView) findViewById(R.id.basic_setting_section);
        textView.setText(section_title);
        section_title = getString(R.string.advance).toUpperCase();
        textView = (TextView) findViewById(R.id.advance_setting_section);
        textView.setText(section_title);


        //gift ads button
        giftAdButton = (ImageView) findViewById(R.id.ads_gift);
        giftAdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gift ad is shown only when AdManager allows it, and the button is then
                // hidden; updateGiftButton decides its visibility again later.
                if (AdManager.canShowGiftAd(SettingActivity.this)) {
                    InterstitialAds.GiftAdShower.show(SettingActivity.this);
                    giftAdButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Ad work is skipped entirely when ads are not allowed, for example for premium users.
        if (AdManager.canShowAds(SettingActivity.this)) {
            final Handler handler = new Handler();
            // Posting to a Handler defers the native-ad load until after onCreate returns on the
            // main thread. The first string is the primary ad unit and the second is the fallback
            // used by the one retry.
            handler.post(() -> loadNativeAds(new int[]{R.string.native_banner_common_0, R.string.native_banner_common_1}, R.layout.layout_ads_listwhite_bottom, (ViewGroup) findViewById(R.id.ll_ads)));

            updateGiftButton();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so nearby views do not
     * shift when it toggles.
     */
    private void updateGiftButton() {
        if (giftAdButton != null) {
            if (AdManager.canShowGiftAd(SettingActivity.this)) {
                giftAdButton.setVisibility(View.VISIBLE);
            } else {
                giftAdButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true before Android M, where permissions are granted at install; from M on, it
     * returns true only if READ_PHONE_STATE is currently granted. It only checks and never
     * prompts.
     */
    private boolean hasPhoneStatePermission() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }

        }
        return flag;
    }

    /**
     * Used for choose save location
     */
    private void showLocationDialog() {
        // Each call builds a fresh untitled dialog with a transparent background so the layout's
        // own shape shows, and a tap outside closes it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_choose_location);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rad_group_location);
        // The stored SD flag decides which radio starts checked; the listener is attached
        // afterwards, so this preselection does not persist anything.
        boolean isSDCard = SoundRecorderPreferenceActivity.getUseSDCard(context);

        if (isSDCard) {
            rg.check(R.id.rad_button_sdcard);
        } else {
            rg.check(R.id.rad_button_internal);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing internal clears the SD flag and stores the default path as the save
                // path. The path text, icon and storage note are updated to match.
                if (checkedId == R.id.rad_button_internal) {
                    SoundRecorderPreferenceActivity.setUseSDCard(context, false);
                    String pathDefault = SoundRecorderPreferenceActivity.getPathDefault(context);

                    SoundRecorderPreferenceActivity.setChangSavePath(context, pathDefault);
                    locationPathText.setText(pathDefault);
                    locationImage.setImageResource(R.drawable.ic_mobile_card);
                    storageNoteText.setText(UtilsFun.noteStorage(context, false));
                }

                if (checkedId == R.id.rad_button_sdcard) {
                    // Choosing SD with no detected SD path shows an error toast and leaves every
                    // preference unchanged, but the dialog still closes.
                    if (TextUtils.isEmpty(RecorderService.pathExtSDCard)) {
                        Toast.makeText(
                                context,
                                getResources().getString(R.string.iap_system_fail),
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        SoundRecorderPreferenceActivity.setUseSDCard(context, true);
                        SoundRecorderPreferenceActivity.setChangSavePath(context, RecorderService.pathExtSDCard);
                        locationPathText.setText(RecorderService.pathExtSDCard);
                        locationImage.setImageResource(R.drawable.ic_sd_card);
                        storageNoteText.setText(UtilsFun.noteStorage(context, true));
                    }
                }
                // Any selection closes the dialog, so each choice is applied immediately with no
                // confirm step.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used for choose type file
     */
    private void showFileTypeDialog() {
        // Same dialog setup as the location chooser, except that a tap outside does not close it,
        // since setCanceledOnTouchOutside is not called.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose_file_type);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rad_group_file_type);
        // Preselects WAV or MP3 from the stored flag before the listener is attached.
        boolean isWAV = SoundRecorderPreferenceActivity.getIsWav(context);

        if (isWAV) {
            rg.check(R.id.rad_button_file_type_wav);
        } else {
            rg.check(R.id.rad_button_file_type_mp3);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice stores the WAV flag and swaps the format icon on the settings
                // screen, then the dialog closes.
                if (checkedId == R.id.rad_button_file_type_mp3) {
                    SoundRecorderPreferenceActivity.setIsWav(context, false);
                    fileTypeImage.setImageResource(R.drawable.ic_type_mp3);
                }
                if (checkedId == R.id.rad_button_file_type_wav) {
                    SoundRecorderPreferenceActivity.setIsWav(context, true);
                    fileTypeImage.setImageResource(R.drawable.ic_type_wav);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used for choose quality record
     */
    private void showQualityDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_choose_quality);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rad_group_frame_rate);
        // The stored sample rate is mapped to one of four radios (11025, 16000, 22050, 44100 Hz).
        // Any other stored value preselects 44.1 kHz on screen without storing it.
        int sampleRate = SoundRecorderPreferenceActivity.kGetSampleRate(this);
        boolean is11Kz = false;
        boolean is16Kz = false;
        boolean is22Kz = false;
        boolean is44Kz = false;
        if (sampleRate == 11025) {
            is11Kz = true;
        } else if (sampleRate == 16000) {
            is16Kz = true;
        } else if (sampleRate == 22050) {
            is22Kz = true;
        } else if (sampleRate == 44100) {
            is44Kz = true;
        }

        if (is11Kz) {
            rg.check(R.id.rad_button_frame_rate_11kHz);
        } else if (is16Kz) {
            rg.check(R.id.rad_button_frame_rate_16kHz);
        } else if (is22Kz) {
            rg.check(R.id.rad_button_frame_rate_22kHz);
        } else if (is44Kz) {
            rg.check(R.id.rad_button_frame_rate_44kHz);
        } else {
            rg.check(R.id.rad_button_frame_rate_44kHz);
        }

        // Each radio stores its exact rate, e.g. the 22kHz button stores 22050. The quality label
        // is then refreshed from storage before the dialog closes.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_button_frame_rate_11kHz) {
                    SoundRecorderPreferenceActivity.setSampleRate(SettingActivity.this, 11025);
                }
                if (checkedId == R.id.rad_button_frame_rate_16kHz) {
                    SoundRecorderPreferenceActivity.setSampleRate(SettingActivity.this, 16000);
                }

                if (checkedId == R.id.rad_button_frame_rate_22kHz) {
                    SoundRecorderPreferenceActivity.setSampleRate(SettingActivity.this, 22050);
                }

                if (checkedId == R.id.rad_button_frame_rate_44kHz) {
                    SoundRecorderPreferenceActivity.setSampleRate(SettingActivity.this, 44100);
                }

                qualityText.setText(SoundRecorderPreferenceActivity.showQuality(SettingActivity.this));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request code 1234 carries a picked folder and 9999 carries the prefix editor's result;
        // any other code is ignored.
        switch (requestCode) {

            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    // If the picked path's last segment is not the app's folder name, that name is
                    // appended. With a folder name "Rec", "/storage/x/Music" becomes
                    // "/storage/x/Music/Rec", while "/storage/x/Rec" stays as is.
                    String myPath = data.getStringExtra("location path");
                    String fileName = getResources().getString(R.string.file_path);
                    int ind = myPath.lastIndexOf("/");
                    String folderName = myPath.substring(ind + 1);
                    if (!(folderName.equals(fileName))) {
                        myPath += "/" + fileName;
                    }
                    // The new path is published on RecorderService.pathLocationTemp as soon as it
                    // is known.
                    RecorderService.pathLocationTemp = myPath;
                    String path1 = SoundRecorderPreferenceActivity.getPathOld_1(context);
                    String path2 = SoundRecorderPreferenceActivity.getPathOld_2(context);
                    String path3 = SoundRecorderPreferenceActivity.getPathOld_3(context);
                    String pathSDCard = RecorderService.pathExtSDCard;
                    String pathInternal = SoundRecorderPreferenceActivity.getPathDefault(context);
                    // Known paths: the new one, the three remembered old paths, the SD path and
                    // the internal default. The currently stored path is only remembered if it is
                    // none of these.
                    String[] pathAvais = {myPath, path1, path2, path3, pathSDCard, pathInternal};
                    List stringList = Arrays.asList(pathAvais);
                    List<String> list = new ArrayList<String>(stringList);
                    locationPathText.setText(myPath);
                    // A path containing the external storage root counts as internal, and anything
                    // else is shown as SD.
                    if (myPath.contains(externalStoragePath)) {
                        locationImage.setImageResource(R.drawable.ic_mobile_card);
                        storageNoteText.setText(UtilsFun
                                .noteStorage(SettingActivity.this,
                                        false));
                    } else {
                        locationImage.setImageResource(R.drawable.ic_sd_card);
                        storageNoteText.setText(UtilsFun
                                .noteStorage(SettingActivity.this, true));
                    }
                    boolean isFLag = true;
                    String path = SoundRecorderPreferenceActivity.getChangSavePath(SettingActivity.this);
                    for (int i = 0; i < list.size(); i++) {
                        if (path.equals(list.get(i))) {
                            isFLag = false;
                        }
                    }
                    if (isFLag) {
                        // The old-path slot index rotates 1→2→3→1. For example, a stored turn of 3
                        // writes the outgoing path into slot 1. A turn outside 1–3 is passed
                        // through unchanged.
                        int nameSave = SoundRecorderPreferenceActivity.getTurnPathOld(context);
                        if (nameSave == 1) {
                            nameSave = 2;
                        } else if (nameSave == 2) {
                            nameSave = 3;
                        } else if (nameSave == 3) {
                            nameSave = 1;
                        }
                        SoundRecorderPreferenceActivity.setPathRecorderOld(SettingActivity.this,
                                path, nameSave);
                    }

                    // The new path is stored last, after the old path has been read and possibly
                    // remembered.
                    SoundRecorderPreferenceActivity.setChangSavePath(SettingActivity.this, myPath);
                }
                break;
            case 9999:
                if (resultCode == Activity.RESULT_OK) {
                    // With a prefix enabled, the row shows the returned prefix_name; if the prefix
                    // was turned off in the editor, it falls back to the onCreate timestamp.
                    String result = data.getStringExtra("prefix_name");
                    if (SoundRecorderPreferenceActivity.getIsPrefix(context)) {
                        prefixText.setText(getString(R.string.s_tv_prefix) + " " + result);
                    } else {
                        prefixText.setText(currentTimeName);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void onResume() {
        // While recording, the progress image is animated and replaces the recorder tab button;
        // otherwise the image is hidden and the tab button shown.
        if (RecorderService.isRecording()) {
            UtilsFun.setAnimationRecording(context, recordingProgress);
            recorderTabButton.setVisibility(View.GONE);
        } else {
            recordingProgress.setVisibility(View.GONE);
            recorderTabButton.setVisibility(View.VISIBLE);
        }

        // Re-applied on every resume so a keep-screen-on change made elsewhere takes effect on
        // this window.
        BannerAdHelper.applyKeepScreenOn(this);

        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {

        // The banner is paused before the superclass call and resumed after it, pairing with
        // onResume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // Releases the native ad kept by loadNativeAds and clears the reference so nothing uses it
        // after destruction.
        if (currentNativeAd != null) {
            currentNativeAd.destroy();
            currentNativeAd = null;
        }

        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 2368 is the code passed by the pause toggle's listener. If the permission was
            // granted, the pause preference is stored as on. If it was denied, unchecking the
            // toggle fires its listener, which stores off.
            case 2368:
                if (hasPhoneStatePermission()) {
                    SoundRecorderPreferenceActivity.setPauseDuring(SettingActivity.this, true);
                } else {
                    if (pauseDuringToggle != null) {
                        pauseDuringToggle.setChecked(false);
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Used for choose trash size
     */
    private void showTrashSizeDialog() {
        // Same dialog setup as the file-type chooser, with three fixed trash limits.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_size_trash_file);
        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.rad_group_size_trash);
        // Stored limits of 10, 20 or 30 preselect their radio; any other value preselects 20 on
        // screen without storing it.
        int trashSize = SoundRecorderPreferenceActivity.getSizeFileTrash(context);
        boolean is10 = false;
        boolean is20 = false;
        boolean is30 = false;
        if (trashSize == 10) {
            is10 = true;
        } else if (trashSize == 20) {
            is20 = true;
        } else if (trashSize == 30) {
            is30 = true;
        }
        RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.rad_button_10_file);
        // Radio labels are built in code from the number and the localized "files" word.
        radioButton.setText("10 " + getString(R.string.st_files));

        RadioButton radioButton_2 = (RadioButton) dialog.findViewById(R.id.rad_button_20_file);
        radioButton_2.setText("20 " + getString(R.string.st_files));

        RadioButton radioButton_3 = (RadioButton) dialog.findViewById(R.id.rad_button_30_file);
        radioButton_3.setText("30 " + getString(R.string.st_files));

        if (is10) {
            rg.check(R.id.rad_button_10_file);
        } else if (is20) {
            rg.check(R.id.rad_button_20_file);
        } else if (is30) {
            rg.check(R.id.rad_button_30_file);
        } else {
            rg.check(R.id.rad_button_20_file);
        }

        // The chosen limit is stored, then the row label is re-read from storage so it shows what
        // was actually saved.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rad_button_10_file) {
                    SoundRecorderPreferenceActivity.setSizeFileTrash(context, 10);
                }
                if (checkedId == R.id.rad_button_20_file) {
                    SoundRecorderPreferenceActivity.setSizeFileTrash(context, 20);
                }

                if (checkedId == R.id.rad_button_30_file) {
                    SoundRecorderPreferenceActivity.setSizeFileTrash(context, 30);
                }

                if (checkedId == R.id.rad_button_20_file) {
                    SoundRecorderPreferenceActivity.setSizeFileTrash(context, 20);
                }
                trashSizeText.setText(SoundRecorderPreferenceActivity.getSizeFileTrash(context) + " " + getString(R.string.st_files));
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Returns true only if the permission is already granted or the device is below M. Otherwise
     * it starts the system prompt and returns false, and the answer arrives later in
     * onRequestPermissionsResult with the given requestCode.
     */
    private boolean requestPhoneStatePermission(Activity activity, int requestCode) {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.READ_PHONE_STATE
                }, requestCode);

            } else {
                flag = true;
            }
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    public void loadNativeAds(int[] adUnitArray, final int layout, final ViewGroup container) {
        // Cleared at the start, so it stays null on every path that returns early or fails.
        currentNativeAd = null;
        // An empty array or a null container returns without loading; ads being disallowed skips
        // the load too.
        if (adUnitArray.length <= 0) {
            return;
        }
        if (AdManager.canShowAds(SettingActivity.this)) {
            if (container == null) {
                return;
            }
            final String adUnit;
            // Test mode always uses the test unit id and ignores the array and the retry counter.
            if (AdConfig.testMode) {
                adUnit = getString(R.string.native_test_id);
            } else {
                // Picks the unit from the retry counter. With count 0 it uses index 0; with count
                // 1 it uses index 1, or index 0 again when only one unit is given.
                if (nativeAdRetryCount == 0) {
                    adUnit = getString(adUnitArray[0]);
                } else {
                    if (adUnitArray.length > 1) {
                        adUnit = getString(adUnitArray[1]);
                    } else {
                        adUnit = getString(adUnitArray[0]);
                    }
                }
            }
            AdLoader.Builder builder = new AdLoader.Builder(this, adUnit);
            builder.forNativeAd(new NativeAd.NativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // The ad can arrive after the activity has begun finishing, and then it is
                    // destroyed rather than shown.
                    if (isFinishingOrDestroyed()) {
                        nativeAd.destroy();
                    } else {
                        // The ad permission is checked again on arrival because it may have
                        // changed since the request. Only then is the ad kept, its container and
                        // layout recorded, and it is populated into the container.
                        if (AdManager.canShowAds(SettingActivity.this)) {
                            currentNativeAd = nativeAd;
                            nativeAdContainer = container;
                            nativeAdLayout = layout;
                            AdManager.populateNativeAd(SettingActivity.this, nativeAd, layout, container);
                        } else {
                            currentNativeAd = null;
                            nativeAd.destroy();
                        }
                    }
                }
            });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(AdError error) {
                    super.onAdFailedToLoad(error);
                    // retry once with the second ad unit
                    if (nativeAdRetryCount < 1 && adUnitArray.length > 1) {
                        nativeAdRetryCount++;
                        loadNativeAds(adUnitArray, layout, container);
                    } else {
                        nativeAdRetryCount = 0;
                        currentNativeAd = null;
                    }
                }
            };
            builder.withAdListener(adListener);
            AdLoader adLoader = builder.build();
            // Asks the loader for a single ad with a default request.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        }
    }
}
