/*
 * Wraps a non-null byte array as a Resource whose size is the array length; get returns the stored
 * array itself, not a copy.
 */
package unnamed;

public class ByteArrayResource implements Resource<byte[]> {
    public final byte[] data;

    @Override // unnamed.Resource
    public void recycle() {
    }

    public ByteArrayResource(byte[] data) {
        this.data = (byte[]) Preconditions.checkNotNull(data);
    }

    @Override // unnamed.Resource
    public byte[] get() {
        return this.data;
    }

    @Override // unnamed.Resource
    public int getSize() {
        return this.data.length;
    }

    @Override // unnamed.Resource
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
