package unnamed;

/**
 * Told by BaseActivity when a native ad has been shown in the screen, so that the screen can lay
 * itself out again.
 */
public interface NativeAdShownListener {
    void onNativeAdShown();
}
