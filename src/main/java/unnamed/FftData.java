package unnamed;

/** The bytes VisualizerView receives through g(byte[]), handed to a VisualizerRenderer. */
public class FftData {
    public final byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }
}
