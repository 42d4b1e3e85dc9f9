package unnamed;

/**
 * The main screen switched tabs.
 */
public class TabChangedEvent {
}
