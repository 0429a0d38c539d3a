/*
 * Reads and writes little-endian integers in byte arrays without bounds checks, so an offset too
 * near the end throws ArrayIndexOutOfBoundsException.
 */
package com.mellarel.security.libtlv;

/**
 * Little-endian reads of the integers inside TLV data (the byte order of FIDO UAF TLVs).
 */
public final class ByteReader {
    private ByteReader() {
    }

    public static int unsignedShort(short value) {
        return value & 0xffff;
    }

    public static short readShort(byte[] data, int offset) {
        // Low byte first: the bytes 0x34, 0x12 give 0x1234.
        return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff)
                | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16)
                | ((data[offset + 3] & 0xff) << 24);
    }

    static void writeShort(byte[] data, int offset, int value) {
        // Only the low 16 bits are written, so 0x10005 writes 05 00.
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }
}
