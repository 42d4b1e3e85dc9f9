/*
 * loadAd never fetches anything: it always reports onAdLoaded on the next main-loop turn, unlike
 * Google Mobile Ads, which can fail to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner view. Without the ad service a banner "loads" at once
 * and shows a plain placeholder.
 */
public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFD54F);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
