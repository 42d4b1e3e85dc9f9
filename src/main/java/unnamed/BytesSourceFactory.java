/*
 * Builds a source on each open call: it opens the wrapped factory's source and combines it with a
 * reader over the held bytes, passing the byte count as the length.
 */
package unnamed;

public final class BytesSourceFactory implements SourceFactory {
    public final SourceFactory source;
    public final byte[] data;

    public BytesSourceFactory(SourceFactory source, byte[] data) {
        this.source = source;
        this.data = data;
    }

    @Override
    public final Source open() {
        int mode = SourceConfig.MODE;
        Source opened = source.open();
        return new WrappedSource(new BytesReader(data), data.length, opened);
    }
}
