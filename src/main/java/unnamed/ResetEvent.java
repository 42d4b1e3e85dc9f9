package unnamed;

/**
 * A notice for the settings tab to reset.
 */
public class ResetEvent {
}
