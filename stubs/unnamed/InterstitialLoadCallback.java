package unnamed;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback. onAdLoaded receives an
 * InterstitialAdHandle.
 */
public abstract class InterstitialLoadCallback {
    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(AdLoadError error) {
    }
}
