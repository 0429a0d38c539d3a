/*
 * Decodes fixed offsets of a raw BLE scan record into a KSBLEDallanexDevice. The fields are a
 * 16-byte service UUID stored byte-reversed, a big-endian reader id, and one flag byte whose bits
 * become booleans and a TX power value. The private helpers do the byte reversal, integer assembly
 * and power decoding; bytesToHexString is also public.
 */
package com.dallanex.kastlesdk.ble.dallanex.util;

import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.BitSet;
import java.util.UUID;

public class KSReaderScanHelper {

    /**
     * The record needs at least 27 bytes; if it ends before index 31, copyOfRange pads the reader
     * id with zeros.
     */
    public static void parseScanRecord(KSBLEDallanexDevice dallanexDevice, byte[] scanRecord) {
        byte[] serviceDataUUIDBytes = Arrays.copyOfRange(scanRecord, 5, 21);
        // Reversing makes the last record byte the most significant, so the first 16 hex digits
        // form the high 64 bits of the UUID.
        byte[] reversedArray = reverseBytes(serviceDataUUIDBytes);
        String str = bytesToHexString(reversedArray);
        String mostSignificantBits = str.substring(0, 16);
        String leastSignificantBits = str.substring(16);

        UUID serviceUUID = new UUID(new BigInteger(mostSignificantBits, 16).longValue(),
                new BigInteger(leastSignificantBits, 16).longValue());
        dallanexDevice.setServiceUuid(serviceUUID);

        byte[] readerIdBytes = Arrays.copyOfRange(scanRecord, 27, 31);
        if(readerIdBytes != null && readerIdBytes.length == 4) {
            int readerId = bytesToInt32(readerIdBytes);
            dallanexDevice.setReaderId(readerId);
        }

        byte flagCharArray = scanRecord[25];
        dallanexDevice.setDallanexFlag(flagCharArray);

        byte[] bytesArray = Arrays.copyOfRange(scanRecord, 25, 26);
        str = bytesToHexString(bytesArray);
        byte flagValue = (byte) Integer.parseInt(str, 16);
        // BitSet.valueOf maps the least significant bit of byte 25 to bit 0, and get(2, 6) shifts
        // bits 2-5 down to 0-3. Example: 0x1C sets bits 2 to 4, giving 7 and a TX power of 7*2-22
        // = -8.
        BitSet flags = BitSet.valueOf(bytesArray);
        dallanexDevice.setRexFlag(flags.get(0));
        dallanexDevice.setDpsFlag(flags.get(1));
        dallanexDevice.setEPackFlag(flags.get(6));
        dallanexDevice.setCardinalDevice(flags.get(7));
        dallanexDevice.setTxPower(decodeBitSetValue(flags.get(2, 6)));
    }

    public static String bytesToHexString(byte[] bytes) {
        String[] arrHexString = new String[bytes.length];
        StringBuilder str = new StringBuilder();
        int index = 0;
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and every byte
            // adds exactly two lowercase digits.
            arrHexString[index++] = String.format("%02x",b);
        }
        for (String str1:arrHexString){
            str.append(str1);
        }
        return str.toString();
    }

    /**
     * Swaps in place and returns the same array.
     */
    private static byte[] reverseBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            int i = 0;
            int j = bytes.length - 1;

            for (byte tmp = 0; j > i; ++i) {
                tmp = bytes[j];
                bytes[j] = bytes[i];
                bytes[i] = tmp;
                --j;
            }
            return bytes;
        }
    }

    /**
     * Big-endian: {0, 0, 1, 2} gives 258.
     */
    private static int bytesToInt32(byte[] src) {
        int value = (src[0] << 24) |
                ((src[1] & 0xFF) << 16) |
                ((src[2] & 0xFF) << 8) |
                (src[3] & 0xFF);
        return value;
    }

    /**
     * The 4-bit field 0..15 maps to -22..8 in steps of 2; an empty field yields no bytes and keeps
     * -22, the same result as 0.
     */
    private static int decodeBitSetValue(BitSet bits) {
        bits.set(4,8,false);
        byte[] bytes = bits.toByteArray();
        int value = -22;
        if (bytes != null && bytes.length > 0) {
            int larger = bytes[0];
            value = (larger * 2) - 22;
        }
        return value;
    }

}
