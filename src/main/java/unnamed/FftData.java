package unnamed;

/** The bytes VisualizerView receives through updateFft(byte[]), handed to a VisualizerRenderer. */
public class FftData {
    public final byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }
}
