package unnamed;

/**
 * Stand-in for Google Mobile Ads' AdListener: load events of a banner or native ad.
 */
public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(AdLoadError error) {
    }
}
