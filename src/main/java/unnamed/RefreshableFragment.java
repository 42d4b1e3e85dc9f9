package unnamed;

/**
 * A page of the player's pager that reloads its content when the current file changes.
 */
public interface RefreshableFragment {
    void refresh();
}
