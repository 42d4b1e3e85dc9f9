package com.media.bestrecorder.audiorecorder;

import unnamed.ActivityAliveChecker;
import unnamed.AdInitCallback;
import unnamed.AdInitResult;
import unnamed.AdStartupReporter;
import unnamed.EventBus;
import unnamed.RefreshEvent;

// Finishes ad setup once the mobile ads initialization has completed
public class AdsInitCallback implements AdInitCallback {
    /**
     * Holds the activity until initialization calls back.
     */
    private final BaseMainActivity activity;

    public AdsInitCallback(BaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitComplete(AdInitResult initializationStatus) {
        // If the activity is already finishing, nothing runs and both init flags are left as they
        // were.
        if (activity.isFinishingOrDestroyed()) {
            return;
        }

        ActivityAliveChecker.adInitializing = false;
        ActivityAliveChecker.adInitialized = true;

        new AdStartupReporter(activity).report(null);

        // Notify subscribers, if any
        if (EventBus.getDefault().hasSubscriberForEvent(RefreshEvent.class)) {
            EventBus.getDefault().post(new RefreshEvent());
        }

        // Post to the main thread
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishingOrDestroyed()) {
                    return;
                }
                activity.loadExitAds();
            }
        });
    }
}
