/*
 * Copies a byte range into its own array at construction, compares and hashes by content, and
 * hands out a fresh copy from toByteArray.
 */
package unnamed;

import java.util.Arrays;

public final class ImmutableBytes {
    public final byte[] bytes;

    public static ImmutableBytes copyFrom(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        // Copies the whole array; a null argument fails here with a clear message instead of
        // inside arraycopy.
        return new ImmutableBytes(data, 0, data.length);
    }

    public final int size() {
        return this.bytes.length;
    }

    public final byte[] toByteArray() {
        int size = this.bytes.length;
        byte[] result = new byte[size];
        System.arraycopy(this.bytes, 0, result, 0, size);
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ImmutableBytes)) {
            return false;
        }

        // Arrays.equals compares length and each byte, so two instances built from equal ranges
        // are equal and share a hash code.
        return Arrays.equals(((ImmutableBytes) other).bytes, this.bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        return "Bytes(" + ByteFormatter.format(this.bytes) + ")";
    }

    public ImmutableBytes(byte[] data, int offset, int length) {
        super();
        this.bytes = new byte[length];
        // arraycopy throws IndexOutOfBoundsException if the range runs past data; offset 2 with
        // length 3 needs data.length of at least 5.
        System.arraycopy(data, offset, this.bytes, 0, length);
    }
}
