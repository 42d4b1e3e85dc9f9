package unnamed;

/** Waveform bytes handed to a VisualizerRenderer. */
public class WaveformData {
    public final byte[] bytes;

    public WaveformData(byte[] bytes) {
        this.bytes = bytes;
    }
}
