package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import unnamed.AdInitCallback;
import unnamed.AdsInitStatus;

/**
 * Stand-in for Google Mobile Ads' entry point: initialisation completes at once, on the main
 * thread.
 */
public class MobileAds {
    public static void initialize(Context context, AdInitCallback listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitComplete(new AdsInitStatus()));
    }
}
