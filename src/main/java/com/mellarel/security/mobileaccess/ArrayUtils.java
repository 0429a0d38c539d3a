/*
 * Static array helpers: joining byte arrays end to end, and a linear search of an int array.
 */
package com.mellarel.security.mobileaccess;

/**
 * Small array helpers.
 */
final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Sums the lengths first so only one array is allocated, then copies each in turn; for example
     * {1,2} and {3} give {1,2,3}.
     */
    static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Returns false for an empty array.
     */
    static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
