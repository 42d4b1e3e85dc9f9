/*
 * Screen for choosing how the recorder sets microphone level: automatic, or a manual level from 0
 * to 10 picked on a seek bar. The choice is stored as one volume preference, where 0 means
 * automatic and any positive value means manual at that level. onCreate rebuilds the radio,
 * dimming and seek bar state from that stored value before it attaches listeners, so this setup
 * writes nothing back. A banner ad is loaded only when FeatureGate allows it, and the AdView is
 * paused, resumed and destroyed with the activity.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.core.view.WindowCompat;

import com.android.misoundrecorder.RecorderPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.media.bestrecorder.audiorecorder.BaseActivity;
import com.media.bestrecorder.audiorecorder.R;

import unnamed.FeatureGate;
import unnamed.FileUtils;
import unnamed.InsetsHelper;

public class MicroAudjustActivity extends BaseActivity {
    public SeekBar seekbarIncrease;
    public RadioButton radIncrease;
    public RadioButton radRaAuto;
    public LinearLayout layoutIncrease;
    public AdView adView;
    public Context mContext;

    /**
     * Does nothing when ads are not allowed. A failed load hides the banner, and a successful one
     * shows it and places it in the ll_ads container.
     */
    private void loadBannerAd(String idBanner) {
        if (FeatureGate.canShowAds(this)) {
            adView = FeatureGate.loadBanner(this, idBanner, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    InsetsHelper.setVisible(adView,false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InsetsHelper.setVisible(adView,true);
                    showAdContainer();
                }
            });
        }
    }
    private void onBackClicked(View v) {
        MicroAudjustActivity.this.finish();
    }
    /**
     * Dims the manual controls and disables the bar in auto mode, or restores them in manual mode,
     * and writes the matching stored volume in each case.
     */
    public final void onVolumeModeChanged(RadioGroup group, int checkedId) {
        // A stored volume of 0 means automatic level
        if (checkedId == R.id.rad_button_auto){
            layoutIncrease.setAlpha(0.5f);
            radIncrease.setAlpha(0.5f);
            radRaAuto.setAlpha(1f);
            seekbarIncrease.setEnabled(false);
            RecorderPreference.setVolume(mContext,0);
        }
        if (checkedId == R.id.rad_button_handle){
            layoutIncrease.setAlpha(1f);
            radIncrease.setAlpha(1f);
            radRaAuto.setAlpha(0.5f);
            seekbarIncrease.setEnabled(true);
            // If the bar sits at 0, this stores 0, which onCreate later reads as auto mode.
            RecorderPreference.setVolume(mContext,seekbarIncrease.getProgress());
        }
    }
    public final void showAdContainer() {
        LinearLayout layoutBannerAds = findViewById(R.id.ll_ads);
        FileUtils.attachAdView(MicroAudjustActivity.this, layoutBannerAds, adView);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_micro_audjust);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(this.findViewById(R.id.root));
        seekbarIncrease = findViewById(R.id.progress_seekbar_micro_audjust);
        layoutIncrease = findViewById(R.id.layout_hide_micro_audjust);
        radIncrease = findViewById(R.id.rad_button_handle);
        radRaAuto = findViewById(R.id.rad_button_auto);
        // Progress is set while the bar still has its default maximum of 100, and setMax(10) then
        // clamps it. A stored 7 stays 7, while anything above 10 becomes 10.
        seekbarIncrease.setProgress(RecorderPreference.getVolume(mContext));
        // A stored value above 0 means manual mode, so the bar is enabled and shown at full
        // opacity; 0 means auto mode, which dims and disables it.
        if(RecorderPreference.getVolume(mContext)>0){
            layoutIncrease.setAlpha(1f);
            radIncrease.setAlpha(1f);
            radRaAuto.setAlpha(0.5f);
            seekbarIncrease.setEnabled(true);
        }
        else {
            layoutIncrease.setAlpha(0.5f);
            radIncrease.setAlpha(0.5f);
            radRaAuto.setAlpha(1f);
            seekbarIncrease.setEnabled(false);
        }
        seekbarIncrease.setMax(10);
        // The listener is attached only after setProgress and setMax, so the initial setup writes
        // nothing back to the preference.
        seekbarIncrease.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved at once, whether or not it came from the user, and no save
                // button is needed.
                RecorderPreference.setVolume(mContext,progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.layout_back_micro_audjust).setOnClickListener(v -> {
            MicroAudjustActivity.this.onBackClicked(v);
        });
        RadioGroup radGroup = findViewById(R.id.rad_group_micro_audjust);
        // The group is checked before its listener is attached, so this initial selection does not
        // call onVolumeModeChanged or overwrite the stored volume.
        if(RecorderPreference.getVolume(mContext)>0){
            radGroup.check(R.id.rad_button_handle);
        }
        else {
            radGroup.check(R.id.rad_button_auto);
        }
        radGroup.setOnCheckedChangeListener((group, checkedId) -> {
            MicroAudjustActivity.this.onVolumeModeChanged(group, checkedId);
        });
        // Any exception thrown while setting up ads is swallowed, so the screen still opens
        // without a banner.
        try {
            if (FeatureGate.canShowAds(this)) {
                loadBannerAd(getString(R.string.banner_med_prefix_2));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        if (adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView!=null){
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // adView is set back to null so the null checks in onPause and onResume skip the destroyed
        // view.
        if (adView!=null){
            adView.destroy();
            adView=null;
        }
        super.onDestroy();
    }
}
