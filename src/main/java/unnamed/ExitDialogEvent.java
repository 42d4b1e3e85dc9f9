package unnamed;

/**
 * The exit dialog opened (true) or was cancelled (false): the recorder tab hides or shows its ad.
 */
public class ExitDialogEvent {
    public final boolean hideAds;

    public ExitDialogEvent(boolean hideAds) {
        this.hideAds = hideAds;
    }
}
