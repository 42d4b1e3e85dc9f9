/*
 * Builds the remove-ads screen on top of IAPActivity. onCreate inflates the layout edge to edge,
 * hides the video row for ad-free users, and routes three buttons to inherited purchase and alert
 * calls or to finish. onResume re-applies the two FileUtils subscriptions each time the screen
 * comes back to the front.
 */
package com.media.bestrecorder.audiorecorder.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import com.media.bestrecorder.audiorecorder.R;
import com.util.lib.iap.IAPActivity;

import unnamed.FeatureGate;
import unnamed.FileUtils;
import unnamed.InsetsHelper;

/**
 * Screen for removing ads. Purchase flow and alerts come from IAPActivity; this class only wires
 * the buttons to onCheckPurchaseClicked and showNoPromoAlert (no reward video is offered).
 */
public class RemoveAdsActivity extends IAPActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which is why this call
        // sits between super.onCreate and the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remove_ads);
        // With decor fitting turned off, the layout draws behind the system bars, so the root view
        // is handed to InsetsHelper.applyInsets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyInsets(findViewById(R.id.root));

        TextView bt_choice_view_video = findViewById(R.id.bt_choice_view_video);
        ViewGroup ll_bt_choice_video = findViewById(R.id.ll_bt_choice_video);
        // Hide the video option once ads have been removed
        if (FeatureGate.isAdFree(this)) {
            ll_bt_choice_video.setVisibility(View.GONE);
        }

        findViewById(R.id.bt_choice_pay).setOnClickListener((v) -> onPayClick(v));
        bt_choice_view_video.setOnClickListener((v) -> onVideoChoiceClick(v));
        findViewById(R.id.btn_back).setOnClickListener((v) -> onBackClick(v));


    }


    public final void onPayClick(View v) {
        onCheckPurchaseClicked();
    }

    public final void onVideoChoiceClick(View v) {
        showNoPromoAlert();
    }


    public final void onBackClick(View v) {
        finish();
    }



    @Override
    public void onResume() {
        super.onResume();
        FileUtils.subscribeKeepScreenOn(this);
        FileUtils.subscribeBackground(this);
    }


}
