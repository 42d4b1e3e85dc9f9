/*
 * Gathers the ad helpers behind the stored remove-ads status. Only status 1 means ad-free, so an
 * unknown status or 0 both allow ads. canShowAds adds the check on the activity's state, and
 * shouldInitAds also needs the two static flags to show that initialisation is neither running nor
 * done. The loaders build a plain AdRequest and pass each result to the caller's callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The app's ad gate. One stored remove-ads status (-1 unknown, 0 ads, 1 ad-free, written by the
 * purchase code) decides whether ads may show; ads also never go to a finishing activity.
 */
public class FeatureGate {
    /**
     * Only shouldInitAds reads these two flags here; whoever starts initialisation and finishes it
     * sets them.
     */
    public static boolean initInProgress = false;
    public static boolean adsInitialized = false;

    private static final String PREFS = "iap_prefs";
    private static final String KEY_STATUS = "remove_ads_status";

    public static int getStatus(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATUS, -1);
    }

    public static void setStatus(Context context, int status) {
        // apply writes to disk in the background, but getStatus in the same process sees the new
        // value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATUS, status).apply();
    }

    public static boolean isAdFree(Context context) {
        return getStatus(context) == 1;
    }

    public static boolean canShowAds(Context context) {
        // Only an Activity is checked for finishing or destroyed; any other Context goes straight
        // to the status check.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return false;
        }
        return !isAdFree(context);
    }

    public static boolean shouldInitAds(Activity activity) {
        return canShowAds(activity) && !initInProgress && !adsInitialized;
    }

    /** The stand-in native ad carries no content, so the template itself is what shows. */
    public static void bindNativeAd(Activity activity, NativeAd ad, int layout, ViewGroup container) {
        View adView = LayoutInflater.from(activity).inflate(layout, container, false);
        // Clears the container first, so repeated loads replace the shown template rather than
        // stack copies.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the view without placing it; the caller adds it to a layout, and the load result
     * goes to the given listener.
     */
    public static AdView loadBanner(Activity activity, String adUnitId, AdListener listener) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void requestInterstitial(Context context, String adUnitId, InterstitialAdLoadCallback loadCallback,
                                           FullScreenContentCallback screenCallback) {
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The full-screen callback is attached before the ad is handed on, so
                // screenCallback receives events from the first show.
                ad.setFullScreenContentCallback(screenCallback);
                loadCallback.onAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }
}
