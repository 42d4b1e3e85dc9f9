package unnamed;

/**
 * A notice for the files tab to update.
 */
public class UpdateEvent {
}
