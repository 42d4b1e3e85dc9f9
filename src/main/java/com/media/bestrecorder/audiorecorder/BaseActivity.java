/*
 * Gives activities a shared lifecycle: keyed Rx subscriptions, a Handler, and at most one native
 * ad, all released in onDestroy. loadNativeAd destroys any ad it still holds and requests a new
 * one for a single unit id through AdLoader. The loaded ad arrives in showNativeAd, which keeps
 * and binds it only while the activity is alive and FeatureGate.canShowAds allows, then calls
 * listener. onResume re-registers the keep-screen-on and background subscriptions under fixed
 * keys, so each resume replaces the previous ones. Opening uses a fade and finishing uses no
 * animation.
 */
package com.media.bestrecorder.audiorecorder;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import unnamed.AdTestConfig;
import unnamed.FeatureGate;
import unnamed.FileUtils;
import unnamed.NativeAdShownListener;

public class BaseActivity extends AppCompatActivity {
    /**
     * Callbacks posted here are all removed in onDestroy, so none runs after the activity is gone.
     */
    public final Handler handler = new Handler();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest subscription per key so putSubscription can dispose the one it replaces;
     * disposables holds every subscription so onDestroy can dispose them together.
     */
    public final Map<String, Disposable> subscriptions = new HashMap<>();
    public NativeAdShownListener listener;
    /**
     * The ad currently bound to the screen, or null; it is destroyed before a reload and in
     * onDestroy.
     */
    public NativeAd nativeAd;

    /**
     * Failures are only printed, so a transition problem never stops onCreate.
     */
    private void overrideFadeTransition() {
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Subclasses can return false to skip the setBg subscription in onResume.
     */
    public boolean shouldSetBackground() {
        return true;
    }

    public final void showNativeAd(int layout, ViewGroup container, NativeAd ad) {
        // The load can finish after the activity closed; the ad is then destroyed and not stored,
        // so nothing keeps it alive.
        if (isDestroyedOrFinishing()) {
            try {
                ad.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (FeatureGate.canShowAds(this)) {
            nativeAd = ad;
            FeatureGate.bindNativeAd(this, ad, layout, container);
            if (listener != null) {
                listener.onNativeAdShown();
            }
        } else {
            nativeAd = null;
            ad.destroy();
        }
    }

    public void loadNativeAd(final int[] adIds, final int layout, final ViewGroup container) {
        // Any earlier ad is destroyed first, even when the checks below end the call without a new
        // request.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // An empty id array means nothing to load; only adIds[0] is ever used.
        if (adIds.length <= 0) {
            return;
        }
        if (!FeatureGate.canShowAds(this) || container == null) {
            return;
        }
        // Test builds use the test native ad unit instead of the first given one
        final String adId = AdTestConfig.useTestIds ? getString(R.string.native_test_id) : getString(adIds[0]);
        new AdLoader.Builder(this, adId)
                .forNativeAd(ad -> showNativeAd(layout, container, ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // A failed load leaves no ad held, so onDestroy has nothing to destroy.
                        nativeAd = null;
                    }

                }).build().loadAd(new AdRequest.Builder().build());
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Example: a second onResume puts a new "keepScreen" subscription, and the first one is
     * disposed before being replaced in the map.
     */
    public void putSubscription(String key, Disposable subscription) {
        Disposable oldSubs = subscriptions.get(key);
        if (oldSubs != null && !oldSubs.isDisposed()) {
            oldSubs.dispose();
        }
        subscriptions.put(key, subscription);
        disposables.add(subscription);
    }

    public void setListener(NativeAdShownListener listener) {
        this.listener = listener;
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Zero for both resources turns off the exit animation.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideFadeTransition();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops subscriptions from delivering into the activity while it is torn
        // down.
        disposables.dispose();
        subscriptions.clear();
        handler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under a fixed key, repeated resumes keep only one live keep-screen-on subscription.
        putSubscription("keepScreen", FileUtils.subscribeKeepScreenOn(this));
        if (shouldSetBackground()) {
            putSubscription("setBg", FileUtils.subscribeBackground(this));
        }
    }
}
