package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Interstitial frequency cap: an interstitial may show again once INTERVAL_MS has passed since the
 * last one was shown.
 */
public class InterstitialCap {
    public static final String PREFS_NAME = "app_ads_pref";
    public static final String LAST_INTERSTITIAL_KEY = "last_interstitial_time";
    public static final long INTERVAL_MS = 60_000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean canShowInterstitial(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong(LAST_INTERSTITIAL_KEY, 0) >= INTERVAL_MS;
    }

    public static void saveLastInterstitialTime(Context context, long time) {
        prefs(context).edit().putLong(LAST_INTERSTITIAL_KEY, time).apply();
    }
}
