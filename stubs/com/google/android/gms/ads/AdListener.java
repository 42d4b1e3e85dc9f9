package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: load events of a banner or native ad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
