package unnamed;

/**
 * A recording was stopped and counted as new: the new-recordings badge is reloaded.
 */
public class RecordingStoppedEvent {
}
