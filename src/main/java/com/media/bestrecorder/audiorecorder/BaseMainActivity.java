/*
 * Base for the main screen on top of IAPActivity. onCreate routes back presses to handleBack and
 * starts billing setup on a background thread, plus MobileAds setup when FeatureGate.shouldInitAds
 * allows. The init callback starts AdSetupTask, posts AdsReadyEvent, and then loads the
 * interstitial and banner used for the exit flow. showExitDialog depends on that banner: if there
 * is none, it finishes 150 ms later; otherwise it shows a dialog with the banner and a
 * never-show-again box stored in SharedPreferences, and posts ExitDialogEvent on EventBus. As in
 * BaseActivity, subscriptions are tracked by key, and subscriptions, handler callbacks and the
 * banner are released in onDestroy.
 */
package com.media.bestrecorder.audiorecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.android.misoundrecorder.RecorderPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.util.lib.iap.IAPActivity;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import unnamed.AdSetupTask;
import unnamed.AdsReadyEvent;
import unnamed.ExitDialogEvent;
import unnamed.FeatureGate;
import unnamed.FileUtils;
import unnamed.InsetsHelper;
import unnamed.InterstitialCap;

public class BaseMainActivity extends IAPActivity {
    /**
     * saveNeverShowAgain writes the checkbox state as a boolean under selectionKey in the
     * preferences file with this name.
     */
    public final String prefsName = "EXIT_APP_PREF_voice_recorder";
    public final String selectionKey = "EXIT_APP_SEL_voice_recorder";
    public final Handler mainHandler = new Handler();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Map<String, Disposable> subscriptions = new HashMap<>();
    public AdView bannerAd;
    public InterstitialAd interstitialAd = null;
    /**
     * Set by showExitDialog when no banner exists; NavigationActivity.handleBack then lets the
     * next back press use the plain back-stack handling.
     */
    public boolean finishWithoutAd = false;
    /**
     * Set when a feedback prompt took the back press; onResume clears it and runs handleBack once
     * more.
     */
    public boolean pendingBackPress = false;
    private void initBilling() {
        initBillingManager();
    }
    /**
     * The false event is posted before dismiss, matching the one the dialog's cancel listener
     * posts.
     */
    public static void onCancelExit(Dialog dialog, View v) {
        EventBus.getDefault().post(new ExitDialogEvent(false));
        dialog.dismiss();
    }
    /**
     * A view can have only one parent, so the banner is first removed from any earlier container
     * (for example a previous exit dialog) before it is added here; errors are swallowed.
     */
    public final void attachBannerAd(Activity activity, ViewGroup container, AdView adView) {
        try {
            if (adView != null && FeatureGate.canShowAds(activity)) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                InsetsHelper.setVisible(container, true);
                container.removeAllViews();
                container.addView(adView);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * One back press pops one back-stack entry; with an empty back stack the activity finishes.
     */
    public void handleBack() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            finish();
        }
    }

    public final void loadBannerAd(final String adUnitId) {
        if (!FeatureGate.canShowAds(this)) {
            return;
        }
        // bannerAd holds the view as soon as loadBanner returns, and is reset to null only on
        // failure, so showExitDialog treats a banner still loading as present.
        bannerAd = FeatureGate.loadBanner(this, adUnitId, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                InsetsHelper.setVisible(bannerAd, false);
                bannerAd = null;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                InsetsHelper.setVisible(bannerAd, true);
            }
        });
    }

    public final void loadExitAds() {
        if (!FeatureGate.canShowAds(this)) {
            return;
        }
        try {
            // The interstitial and the banner both come from string resources; any exception ends
            // the rest of the loading silently.
            loadInterstitial(getString(R.string.inter_open_list_2));
            loadBannerAd(getString(R.string.banner_med_exit_dialog_2));
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads only when ads are allowed and InterstitialCap.canShowInterstitial agrees; otherwise
     * interstitialAd stays null. On dismiss the new-recordings count is reset and onExitAdClosed
     * runs. On show the current time is saved.
     */
    public final void loadInterstitial(final String adUnitId) {
        if (!FeatureGate.canShowAds(this)) {
            return;
        }
        if (!InterstitialCap.canShowInterstitial(this)) {
            return;
        }
        FeatureGate.requestInterstitial(this, adUnitId, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
            }

            public void onInterstitialLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
            }
        }, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // An empty count clears the new-recordings value that NavigationActivity reads for
                // its badge; setBadge ignores empty values.
                RecorderPreference.setCountNew(BaseMainActivity.this, "");
                onExitAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                InterstitialCap.saveLastInterstitialTime(BaseMainActivity.this, System.currentTimeMillis());
            }
        });
    }

    public void onExitAdClosed() {
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }
    /**
     * Runs later from mainHandler, so the destroyed check is repeated here.
     */
    public final void loadExitAdsSafely() {
        if (isActivityDestroyed()) {
            return;
        }
        loadExitAds();
    }

    /**
     * MobileAds.initialize completion. The flags are set even when this activity has finished,
     * before AdSetupTask starts and the event is posted. Exit ads load through mainHandler, which was
     * created on the main thread.
     */
    public final void onAdsInitialized(InitializationStatus status) {
        FeatureGate.initInProgress = false;
        FeatureGate.adsInitialized = true;
        if (isActivityDestroyed()) {
            return;
        }
        // Listeners such as NavigationActivity must be registered to receive AdsReadyEvent; when
        // none is, nothing is posted.
        new AdSetupTask(this).start(null);
        if (EventBus.getDefault().hasSubscriberForEvent(AdsReadyEvent.class)) {
            EventBus.getDefault().post(new AdsReadyEvent());
        }
        mainHandler.post(this::loadExitAdsSafely);
    }

    /**
     * Called on the background thread started in onCreate; initInProgress stays true until
     * onAdsInitialized resets it.
     */
    public final void initMobileAds() {
        FeatureGate.initInProgress = true;
        MobileAds.initialize(this, this::onAdsInitialized);
    }

    /**
     * Matches CompoundButton.OnCheckedChangeListener so the checkbox can use it directly; apply()
     * writes asynchronously.
     */
    public final void saveNeverShowAgain(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(selectionKey, isChecked);
        edit.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overrideFadeTransition();
        // Enabled from the start, so every back press goes to handleBack instead of the default
        // back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
        // Billing and ads setup run on their own threads to keep them off the main thread during
        // startup.
        new Thread(this::initBilling).start();
        if (FeatureGate.shouldInitAds(this)) {
            new Thread(this::initMobileAds).start();
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed and queued handler callbacks, including a pending delayed
        // finish, are removed before super.onDestroy.
        disposables.dispose();
        subscriptions.clear();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        putSubscription("keepScreen", FileUtils.subscribeKeepScreenOn(this));
        putSubscription("setBg", FileUtils.subscribeBackground(this));
        // The flag is cleared before handleBack so the replay happens once per prompt.
        if (pendingBackPress) {
            pendingBackPress = false;
            handleBack();
        }
    }

    public final void onExitConfirmed(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Finishes 150 ms later on mainHandler. onDestroy removes the callback if the activity is
     * destroyed first.
     */
    public final void finishDelayed() {
        mainHandler.postDelayed(this::finish, 150);
    }

    /**
     * Same replace-by-key rule as BaseActivity.putSubscription: a still-live subscription under
     * the same tag is disposed first.
     */
    public void putSubscription(String tag, Disposable subscription) {
        Disposable oldSubs = subscriptions.get(tag);
        if (oldSubs != null && !oldSubs.isDisposed()) {
            oldSubs.dispose();
        }
        subscriptions.put(tag, subscription);
        disposables.add(subscription);
    }

    public final void overrideFadeTransition() {
        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showExitDialog() {
        // Without a loaded banner the app closes right away
        if (bannerAd == null) {
            finishWithoutAd = true;
            finishDelayed();
            return;
        }

        // The dialog has no title and a transparent window background, so only the layout's own
        // drawing shows.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit_app_3);
        LinearLayout adContainer = dialog.findViewById(R.id.ll_ads_container_exit);
        // Moves the already loaded banner into the dialog, detaching it from any earlier parent.
        attachBannerAd(this, adContainer, bannerAd);
        CheckBox neverShowAgain = dialog.findViewById(R.id.cb_never_show_again);
        // Every toggle is saved at once; closing the dialog does not revert it.
        neverShowAgain.setOnCheckedChangeListener(this::saveNeverShowAgain);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelExit(dialog, v));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> onExitConfirmed(dialog, v));
        // Covers dismissal by back or outside touch, which would otherwise post no event.
        dialog.setOnCancelListener(d -> EventBus.getDefault().post(new ExitDialogEvent(false)));
        dialog.show();
        // Posted after show(). Cancel, back or a touch outside posts the matching false event.
        EventBus.getDefault().post(new ExitDialogEvent(true));
    }
}
