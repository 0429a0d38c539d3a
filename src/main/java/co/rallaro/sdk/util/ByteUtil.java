/*
 * Decodes raw byte arrays into an int, text and a dotted firmware version string. Each byte is
 * first widened to 0..255 so that sign extension cannot spill into higher bits.
 */
package co.rallaro.sdk.util;

import timber.log.Timber;

public class ByteUtil {

    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    public static int getIntFromBytes(final byte[] bytes) {
        int value = 0;

        // Reads little-endian over at most four bytes. Fewer than two bytes gives 0, and bytes
        // after index 3 are ignored, e.g. {0x34, 0x12} gives 0x1234 = 4660. A fourth byte of 0x80
        // or more makes the int negative.
        if (bytes.length >= 2) {
            value += (unsignedByteToInt(bytes[1]) << 8);
            value += unsignedByteToInt(bytes[0]);
        }

        if (bytes.length > 2) {
            value += (unsignedByteToInt(bytes[2]) << 16);
        }

        if (bytes.length > 3) {
            value += (unsignedByteToInt(bytes[3]) << 24);
        }

        return value;
    }

    public static String getStringFromBytes(final byte[] bytes) {
        StringBuilder dataString = new StringBuilder();
        for (byte data : bytes) {
            // Each signed byte widens to a char, so values 0x80 and above do not become Latin-1
            // characters. trim then drops leading and trailing control characters and spaces, such
            // as NUL padding.
            dataString.append((char) data);
        }
        return dataString.toString().trim();
    }

    /**
     * 8 byte representation of firmware version, formatted as major.minor.revision.build:
     * UINT8 major
     * UINT8 minor
     * UINT16 revision (little endian)
     * UINT32 build version (little endian)
     */
    public static String parseVersion(final byte[] bytes) {
        // Null, or any length other than 8, yields the empty string rather than an exception.
        if (bytes != null && bytes.length == 8) {
            String major = Integer.toString(unsignedByteToInt(bytes[0]));
            String minor = Integer.toString(unsignedByteToInt(bytes[1]));

            int revisionSegment = 0;
            revisionSegment += (unsignedByteToInt(bytes[3]) << 8);
            revisionSegment += unsignedByteToInt(bytes[2]);
            String revision = Integer.toString(revisionSegment);

            int buildSegment = 0;
            buildSegment += (unsignedByteToInt(bytes[7]) << 24);
            buildSegment += (unsignedByteToInt(bytes[6]) << 16);
            buildSegment += (unsignedByteToInt(bytes[5]) << 8);
            buildSegment += unsignedByteToInt(bytes[4]);
            String build = Integer.toString(buildSegment);

            return String.format("%s.%s.%s.%s", major, minor, revision, build);
        } else {
            Timber.d("parseVersion bytes not available");
            return "";
        }
    }
}
