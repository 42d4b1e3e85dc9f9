/*
 * Extends ClientApi.Callbacks with overlay-info and dismiss notifications.
 */
package unnamed;

public interface ActionListener extends ClientApi.Callbacks {
    void onOverlayInfo(OverlayInfo info);

    void onDismiss();
}
