package unnamed;

/**
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener.
 */
public interface AdInitCallback {
    void onInitComplete(AdsInitStatus status);
}
