package com.media.bestrecorder.audiorecorder;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.greenrobot.eventbus.EventBus;

import unnamed.AdSetupTask;
import unnamed.AdsReadyEvent;
import unnamed.FeatureGate;

// Finishes ad setup once the mobile ads initialization has completed
public class AdsInitCallback implements OnInitializationCompleteListener {
    /**
     * Holds the activity until initialization calls back.
     */
    private final BaseMainActivity activity;

    public AdsInitCallback(BaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        // The init flags are set even when the activity is already finishing; then nothing else
        // runs.
        FeatureGate.initInProgress = false;
        FeatureGate.adsInitialized = true;
        if (activity.isActivityDestroyed()) {
            return;
        }

        new AdSetupTask(activity).start(null);

        // Notify subscribers, if any
        if (EventBus.getDefault().hasSubscriberForEvent(AdsReadyEvent.class)) {
            EventBus.getDefault().post(new AdsReadyEvent());
        }

        // Post to the main thread
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isActivityDestroyed()) {
                    return;
                }
                activity.loadExitAds();
            }
        });
    }
}
