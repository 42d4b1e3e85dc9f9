package unnamed;

/**
 * A buffer of recorded 16-bit samples, for the visualizer.
 */
public class AudioBufferEvent {
    public final short[] samples;

    public AudioBufferEvent(short[] samples) {
        this.samples = samples;
    }
}
