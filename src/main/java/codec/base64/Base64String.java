package codec.base64;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Wrapper for a Base64 encoded value.
 */
public class Base64String implements Serializable {

    private final String encoded;

    /**
     * Null is rejected here; an empty string is accepted and decodes to zero bytes.
     */
    public Base64String(String encoded) {
        if (encoded == null) {
            throw new IllegalArgumentException("The Base64 value must not be null");
        }
        this.encoded = encoded;
    }

    public byte[] decodeBytes() {
        return Base64Codec.decode(encoded);
    }

    public BigInteger decodeBigInteger() {
        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading 0xFF still
        // gives a positive value; empty input gives zero.
        return new BigInteger(1, decodeBytes());
    }

    public String decodeString() {
        return new String(decodeBytes(), Charsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        // Compares encoded text only, and only between objects of the same class, so a
        // Base64String never equals a Base64Text in either order.
        return o != null && getClass() == o.getClass() && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return encoded.hashCode();
    }

    @Override
    public String toString() {
        return encoded;
    }
}
