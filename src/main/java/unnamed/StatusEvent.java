package unnamed;

/**
 * A recorder status notice for the recorder tab.
 */
public class StatusEvent {
}
