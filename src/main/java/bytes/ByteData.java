/*
 * Holds its own copy of a byte array so the bytes act as a value, with equality, hashing and a hex
 * string all based on content.
 */
package bytes;

import com.google.crypto.tink.subtle.Hex;

import java.util.Arrays;

/**
 * Wraps a copy of a byte array and compares by content.
 */
public final class ByteData {
    public final byte[] data;

    /**
     * Copies only the first bytesLength bytes; a length above bytes.length makes System.arraycopy
     * throw IndexOutOfBoundsException.
     */
    public ByteData(byte[] bytes, int bytesLength) {
        data = new byte[bytesLength];
        System.arraycopy(bytes, 0, data, 0, bytesLength);
    }

    public static ByteData wrap(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }

        return new ByteData(data, data.length);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof ByteData)) {
            return false;
        }
        ByteData bytes = (ByteData) o;

        return Arrays.equals(bytes.data, this.data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        return "Bytes(" + Hex.encode(data) + ")";
    }
}
