package unnamed;

/**
 * The file type or sample rate changed: the recorder recomputes free space and remaining time.
 */
public class RecordSettingsChangedEvent {
}
