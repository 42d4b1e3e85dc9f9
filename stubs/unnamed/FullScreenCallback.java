package unnamed;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback of an interstitial (shown, dismissed).
 */
public abstract class FullScreenCallback {
    public void onAdShown() {
    }

    public void onAdDismissed() {
    }
}
