/*
 * Offers two ways to remove ads: a paid purchase and a rewarded video, both started through
 * methods inherited from IAPActivity. When the HIDE_VIDEO_KEY feature flag is enabled, the video
 * option's container is hidden, which also hides its button inside it. The back button uses
 * onBackPressed, and each resume is reported to BannerAdHelper, as in the prefix screen.
 */
package com.media.bestrecorder.audiorecorder;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.util.lib.iap.IAPActivity;

import unnamed.AdConfig;
import unnamed.BannerAdHelper;
import unnamed.FeatureUtils;

public class RemoveAdsActivity extends IAPActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remove_ads);

        TextView mBtViewVideo = (TextView) findViewById(R.id.bt_choice_view_video);
        ViewGroup mLnBtGooglePlay = (ViewGroup) findViewById(R.id.ll_bt_choice_video);
        // The flag hides the whole container, so the video button's listener below is still set
        // but cannot be reached.
        if (FeatureUtils.isEnabled(this, AdConfig.HIDE_VIDEO_KEY)) {
            mLnBtGooglePlay.setVisibility(View.GONE);
        }

        findViewById(R.id.bt_choice_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        mBtViewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardVideo();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        BannerAdHelper.onActivityResumed(this);
    }
}
