package unnamed;

/**
 * Stand-in for Google Mobile Ads' NativeAd. It holds no content: the app's native template shows
 * as the placeholder.
 */
public class NativeAdHandle {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdHandle ad);
    }

    public void destroy() {
    }
}
