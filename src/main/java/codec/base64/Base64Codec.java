/*
 * Converts bytes to and from Base64 text in the standard or URL-safe alphabet. Encoding packs each
 * three input bytes into a 24-bit group and splits it into four 6-bit indexes mapped to symbols,
 * then handles a one- or two-byte tail with '=' padding for standard output and none for URL-safe,
 * in an array sized by encodedLength. Decoding accepts either alphabet, skips any byte that is not
 * a Base64 symbol, padding included, and rebuilds bytes from groups of up to four symbols. Symbol
 * mapping uses the branch-free compare and select helpers instead of if statements.
 */
package codec.base64;

import java.util.Arrays;

final class Base64Codec {

    private static int toIntExact(long value) {
        int result = (int) value;
        // Throws when narrowing to int would change the value.
        if (result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }
    static int encodedLength(int bytesLength, boolean urlSafe) {
        // Needed because the padded formula below would give 4 for an empty input, as (0 - 1) / 3
        // rounds to 0.
        if (bytesLength == 0) {
        return 0;
    }
        if (urlSafe) {
            // URL-safe output is not padded.
            int lenFullQuadBlocks = (bytesLength / 3) * 4;
            // A tail of 1 or 2 bytes takes 2 or 3 characters, so 4 bytes give 4 + 1 + 1 = 6
            // characters.
            int remainder = bytesLength % 3;
            return (remainder != 0 ?
            lenFullQuadBlocks + remainder + 1 :
            lenFullQuadBlocks);
        } else {
            // Rounds up to whole 4-character groups: 4 bytes give ((3 / 3) + 1) * 4 = 8
            // characters, padding included.
            return (((bytesLength - 1) / 3) + 1) << 2;
        }
    }

    public static byte[] decode(String encoded) {

        if (encoded == null || encoded.isEmpty()) {
            return new byte[0];
        }

        byte[] bytes = encoded.getBytes(Charsets.UTF_8);

        // Upper bound of 6 bits per input byte, e.g. 8 characters give 6 bytes; padding and
        // skipped bytes lower the real count, so the array is trimmed at the end.
        int decodedLength = toIntExact(bytes.length * 6L >> 3);
        byte[] decoded = new byte[decodedLength];

        int out = 0;
        int len = bytes.length;
        int i = 0;
        for(int sbiCrop, sbiDecode; i < bytes.length; ) {
            sbiCrop = sbiDecode = 0;
            // Collects up to four valid symbols into one 24-bit group, the first at bits 18-23;
            // invalid bytes advance i without filling a slot.
            for(int b; sbiCrop < 4 && i < len; i++) {
                b = decodeChar(bytes[i]);
                if(b >= 0) {
                    sbiDecode |= b << 18 - 6 * sbiCrop++;
                }
            }
            // Two symbols give one byte, three give two, four give three; a lone leftover symbol
            // carries too few bits and yields nothing.
            if(sbiCrop >= 2) {
                decoded[out++] = (byte) (sbiDecode >> 16);
                if(sbiCrop >= 3) {
                    decoded[out++] = (byte) (sbiDecode >> 8);
                    if(sbiCrop >= 4) {
                        decoded[out++] = (byte) sbiDecode;
                    }
                }
            }
        }

        return Arrays.copyOf(decoded, out);
    }

    static int decodeChar(byte value) {

        int isUpper = isGreater(value, 'A' - 1) & isLess(value, 'Z' + 1);
        int isLower = isGreater(value, 'a' - 1) & isLess(value, 'z' + 1);
        int isDigit = isGreater(value, '0' - 1) & isLess(value, '9' + 1);
        // '-' and '+' both map to 62 and '_' and '/' both to 63, so decoding accepts the URL-safe
        // and standard alphabets alike.
        int isDash = isEqual(value, '-') | isEqual(value, '+');
        int isUnderscore = isEqual(value, '_');
        int isSlash = isEqual(value, '/') | isUnderscore;

        int validity = isUpper | isLower | isDigit | isDash | isSlash;

        // For a valid byte exactly one class flag is 1, so the OR picks its index, e.g. 'a' (97)
        // gives 97 - 97 + 26 = 26; for any other byte every term is 0 except the last, which
        // yields -1.
        return
                select(isUpper, (int) value - 65, 0) |
                select(isLower, (int) value - 97 + 26, 0) |
                select(isDigit, (int) value - 48 + 26 + 26, 0) |
                select(isDash, 62, 0) |
                select(isSlash, 63, 0) |
                select(validity, 0, -1);
    }

    /**
     * Maps a 6-bit index to its standard symbol: 0-25 to A-Z, 26-51 to a-z, 52-61 to 0-9, 62 to
     * '+' and 63 to '/'.
     */
    static byte encodeStandardChar(int value) {
        int isUpper = isLess(value, 26);
        int isLower = isGreater(value, 25) & isLess(value, 52);
        int isDigit = isGreater(value, 51) & isLess(value, 62);
        return (byte)
                (select(isUpper, value +0 + 65, 0) |
                select(isLower, value -26+ 97, 0) |
                select(isDigit, value -52+ 48, 0) |
                select(isEqual(value, 62), '+', 0) |
                select(isEqual(value, 63), '/', 0));
    }

    /**
     * Same mapping as encodeStandardChar except 62 becomes '-' and 63 becomes '_'.
     */
    static byte encodeUrlSafeChar(int value) {
        int isUpper = isLess(value, 26);
        int isLower = isGreater(value, 25) & isLess(value, 52);
        int isDigit = isGreater(value, 51) & isLess(value, 62);
        return (byte)
                (select(isUpper, value +0 + 65, 0) |
                select(isLower, value -26+ 97, 0) |
                select(isDigit, value -52+ 48, 0) |
                select(isEqual(value, 62), '-', 0) |
                select(isEqual(value, 63), '_', 0));
    }

    public static String encode(byte[] in, boolean urlSafe) {

        int iLen = 0;
        if (in != null) {
            iLen = in.length;
        }

        if (iLen == 0) {
            return "";
        }

        // Work out how many full blocks to encode (without checking for end of block).
        int block = iLen / 3;
        int blockEnd = block * 3;

        // Initialize output array.
        byte[] out = new byte[encodedLength(iLen, urlSafe)];

        int sio = 0;

        // The main loop for group-encoding input data.
        int i = 0;
        while (i < blockEnd) {
            // Get next three bytes of data and encode as four characters.
            int sbiCrop = (in[i++] & 0xff) << 16       // Crop 1
                    | (in[i++] & 0xff) <<  8       // Crop 2
                    | (in[i++] & 0xff);            // Crop 3

            if (urlSafe) {
                out[sio++] = encodeUrlSafeChar((sbiCrop >>>18) & 0x3F);
                out[sio++] = encodeUrlSafeChar((sbiCrop >>>12) & 0x3F);
                out[sio++] = encodeUrlSafeChar((sbiCrop >>> 6) & 0x3F);
                out[sio++] = encodeUrlSafeChar((sbiCrop       ) & 0x3F);
            } else {
                out[sio++] = encodeStandardChar((sbiCrop >>>18) & 0x3F);
                out[sio++] = encodeStandardChar((sbiCrop >>>12) & 0x3F);
                out[sio++] = encodeStandardChar((sbiCrop >>> 6) & 0x3F);
                out[sio++] = encodeStandardChar((sbiCrop       ) & 0x3F);
            }
        }

        // Pad and encode last bits if source isn't even 24 bits.
        int rest = iLen - blockEnd; // 0 - 2.
        // The tail is left-aligned in an 18-bit value: the first byte at bits 10-17, a second one
        // at bits 2-9, with the low two bits zero.
        if (rest > 0) {
            // Prepare the int.
            int sbiCrop = ((in[blockEnd] & 0xFF) << 10) | (rest == 2 ? ((in[iLen - 1] & 0xFF) << 2) : 0);

            if (urlSafe) {
                // A two-byte tail takes three characters and a one-byte tail two, matching
                // encodedLength's remainder + 1.
                if (rest == 2) {
                    // Set and write final 3 bytes of the encoded value.
                    out[out.length - 3] = encodeUrlSafeChar(sbiCrop >> 12);
                    out[out.length - 2] = encodeUrlSafeChar((sbiCrop >>> 6) & 0x3f);
                    out[out.length - 1] = encodeUrlSafeChar(sbiCrop & 0x3f);
                } else {
                    // Set and write final 2 bytes of the encoded value.
                    out[out.length - 2] = encodeUrlSafeChar(sbiCrop >> 12);
                    out[out.length - 1] = encodeUrlSafeChar((sbiCrop >>> 6) & 0x3f);
                }
            } else {
                // Set and write final 4 bytes of the encoded value.
                out[out.length - 4] = encodeStandardChar(sbiCrop >> 12);
                out[out.length - 3] = encodeStandardChar((sbiCrop >>> 6) & 0x3f);
                // With one tail byte only two symbols carry data, so the third slot is '=' as well
                // as the fourth.
                out[out.length - 2] = rest == 2 ? encodeStandardChar(sbiCrop & 0x3f) : (byte)'=';
                out[out.length - 1] = (byte)'=';
            }
        }

        return new String(out, Charsets.UTF_8);
    }

    // Branch-free helpers: each comparison returns 1 when true and 0 otherwise.

    static int isEqual(int x, int y) {
        int or = x ^ y;
        int r;
        r = or - 1;
        r &= ~or;
        // r has its top bit set only when x ^ y is 0; for an int Java uses only the low five bits
        // of the shift distance, so this shifts by 31.
        return r >>> 63;
    }
    static int isGreater(int x, int y) {
        // Widening to long keeps y - x from overflowing, so the sign bit is 1 exactly when x > y.
        return (int) (((long) y - x) >>> 63);
    }
    static int isLess(int x, int y) {
        return (int) (((long) x - y) >>> 63);
    }
    // Returns source when bit is 1 and mask when bit is 0.
    static int select(int bit, int source, int mask) {
        return bit - 1 & (mask ^ source) ^ source;
    }
}
