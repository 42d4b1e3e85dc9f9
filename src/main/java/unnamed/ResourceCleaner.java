package unnamed;

/**
 * Called when the main screen is destroyed. The app keeps nothing of its own for that screen
 * beyond what the screen's onDestroy has already released.
 */
public class ResourceCleaner {
    public static void release() {
    }
}
