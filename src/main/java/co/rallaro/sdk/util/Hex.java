/*
 * encodeHex writes each byte as two lower-case digits, high nibble first. decodeHex reverses this
 * and also accepts upper-case digits.
 */
package co.rallaro.sdk.util;

/**
 * Hexadecimal text of bytes: two lower-case digits a byte.
 */
public final class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static char[] encodeHex(byte[] data) {
        return encodeHex(data, 0, data.length);
    }

    /**
     * There is no range check here, so an offset plus length past the end of data throws
     * ArrayIndexOutOfBoundsException.
     */
    public static char[] encodeHex(byte[] data, int offset, int length) {
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // The mask makes a negative byte such as (byte) 0xA5 read as 165, which gives 'a' and
            // '5' rather than a negative table index.
            int b = data[offset + i] & 0xff;
            out[2 * i] = DIGITS[b >>> 4];
            out[2 * i + 1] = DIGITS[b & 0x0f];
        }
        return out;
    }

    /** Throws IllegalArgumentException on an odd length or a character that is no hex digit. */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("Odd number of hex characters");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The first char of each pair is the high nibble; "A5" and "a5" both decode to 0xA5.
            out[i] = (byte) ((digit(data[2 * i]) << 4) | digit(data[2 * i + 1]));
        }
        return out;
    }

    private static int digit(char c) {
        int d = Character.digit(c, 16);
        if (d < 0) {
            throw new IllegalArgumentException("Illegal hex character " + c);
        }
        return d;
    }
}
