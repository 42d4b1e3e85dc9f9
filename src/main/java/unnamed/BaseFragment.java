/*
 * Serves as the base class for the tab fragments and ties their resources to the fragment
 * lifecycle. activity is set in onAttach and cleared in onDetach. isNotAttached checks it together
 * with isAdded and the view, and the page refresh and the native ad code both check it first.
 * Keyed subscriptions replace one another by key. onDestroyView unbinds the view bindings, and
 * onDestroy disposes all subscriptions, clears pending handler work and destroys the current ad.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;
import java.util.Map;

import butterknife.Unbinder;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base of the tab fragments: holds the host activity, a main-thread handler and the keyed
 * subscriptions, inflates getLayoutId() and hands the new view to onViewReady from onCreateView,
 * so that a subclass may call super.onViewCreated from its hook.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host as an Activity; null before onAttach and after onDetach, which isNotAttached
     * checks.
     */
    public Activity activity;
    /**
     * Runs work on the main thread; onDestroy drops everything still queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * disposables owns every subscription for disposal, and subscriptions maps each key to the one
     * added last.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Map<String, Disposable> subscriptions = new HashMap<>();
    public Unbinder unbinder;
    /**
     * The ad now shown; it is destroyed when a new load starts or in onDestroy.
     */
    public NativeAd nativeAd;

    public abstract int getLayoutId();

    public abstract void onViewReady(View view, Bundle savedInstanceState);

    public void onRefreshLayout() {
    }

    // A page that becomes the shown one lays itself out again.
    public void setPageSelected(boolean selected) {
        if (selected && !isNotAttached()) {
            onRefreshLayout();
        }
    }

    public boolean isNotAttached() {
        // True when any of the three is missing: no host, not added, or no view.
        return activity == null || !isAdded() || getView() == null;
    }

    // Same as BaseActivity.putSubscription: one live subscription per key.
    public void addDisposable(String key, Disposable subscription) {
        // Example: adding key "timer" twice disposes the first subscription if it is still live,
        // before the second is stored under that key.
        Disposable old = subscriptions.get(key);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
        subscriptions.put(key, subscription);
        disposables.add(subscription);
    }

    // Same as BaseActivity.loadNativeAd, for the host activity: only adIds[0] is used.
    public void loadNativeAds(int[] adIds, final int layout, final ViewGroup container) {
        // The old ad is destroyed before any check, so even an early return leaves no earlier ad
        // held.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // Nothing is requested without an id, a live host, ads allowed, or a container to show the
        // ad in.
        if (adIds.length <= 0 || isNotAttached() || !FeatureGate.canShowAds(activity) || container == null) {
            return;
        }
        // Only adIds[0] is used, or the test unit when AdTestConfig.useTestIds is true.
        String adId = AdTestConfig.useTestIds ? getString(com.media.bestrecorder.audiorecorder.R.string.native_test_id) : getString(adIds[0]);
        new AdLoader.Builder(activity, adId)
                .forNativeAd(ad -> showNativeAd(layout, container, ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                        // The earlier ad was already destroyed when this load began, so a failure
                        // leaves no ad at all.
                        nativeAd = null;
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    private void showNativeAd(int layout, ViewGroup container, NativeAd ad) {
        // The ad arrives later; if the fragment detached or ads were turned off meanwhile, the ad
        // is destroyed and not shown.
        if (isNotAttached() || !FeatureGate.canShowAds(activity)) {
            ad.destroy();
            return;
        }
        nativeAd = ad;
        FeatureGate.bindNativeAd(activity, ad, layout, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is taken to be an Activity; any other Context would throw ClassCastException
        // here.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onViewReady(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the bindings a subclass set up are released with
        // the view.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        // After dispose, the CompositeDisposable also disposes anything added to it later, so late
        // addDisposable calls cannot leak.
        disposables.dispose();
        subscriptions.clear();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
