/*
 * Builds a 20-byte authentication block from a credential, a hex AES key and reader state.
 * encryptAuthBytes first picks a seed from the current time, with bytes 0 and 1 made random in VKK
 * cases. It then has buildAuthPayload choose the 16-byte plaintext, XORs the seed into the last
 * four key bytes and encrypts. Finally it appends seed, action and RSSI or floor bytes.
 * encryptAuthBytesForReader only derives the action id before delegating, and both hex parsers
 * skip any non-hex character.
 */
package com.dallanex.kastlesdk.ble.dallanex.util;

import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KSAuthEncryptionHelper {

    private static final SecureRandom SEED_RANDOM = new SecureRandom();

    /**
     * Each pair of hex digits fills the next byte from index 0 upward; missing digits leave zero
     * bytes and an unpaired final digit is dropped. Example: "0A:ff" gives 0x0A, 0xFF and fourteen
     * zeros.
     */
    static private byte[] hexKeyToBytes16(String hexKey) {
        byte[] outBytes = new byte[16];
        int indx = 0;
        StringBuilder stringBuffer = new StringBuilder();
        for (char ch:hexKey.toCharArray()) if (isHexDigit(ch)) {
            stringBuffer.append(ch);
            if (stringBuffer.length()==2) {
                outBytes[indx++] = new BigInteger(stringBuffer.toString(),16).byteValue();
                stringBuffer.setLength(0);
            }
        }
        return outBytes;
    }

    /**
     * For VKK, seed bytes 0 and 1 are replaced by bytes 0 and 1 of a random value in -32768..32767
     * as encoded by KSBLEUtil.intToBytes, while bytes 2 and 3 still come from the clock.
     */
    static private byte[] createAuthSeed(boolean isVKKReader) {
        byte[] seedBytes = currentTimeBytes();
        if (isVKKReader) {
            byte[] shortBytes = KSBLEUtil.intToBytes(SEED_RANDOM.nextInt(65536) - 32768);
            seedBytes[0] = shortBytes[0];
            seedBytes[1] = shortBytes[1];
        }
        return seedBytes;
    }

    private static byte [] currentTimeBytes() {
        // Whole seconds since the epoch, narrowed to int.
        return KSBLEUtil.intToBytes((int)(System.currentTimeMillis()/1000));
    }

    /**
     * With VKK the credential is ignored and the plaintext is seed bytes 0 and 1 repeated eight
     * times, because the loop advances i twice per pass.
     */
    static private byte[] buildAuthPayload(byte[] seedSrc, String cred, boolean vkk) {
        byte[] outBytes = new byte[16];
        if (!vkk) {
            outBytes = hexToPackedBytes(cred);
        } else {
            for (int i = 0; i < 16; i++) {
                outBytes[i++] = seedSrc[0];
                outBytes[i] = seedSrc[1];
            }
        }
        return outBytes;
    }

    /**
     * Stores each 8-digit group as a word from slot 3 down to slot 0, and packLongsToBytes writes
     * slots little-endian, so the bytes of the hex string come out reversed. Example:
     * "00112233445566778899aabbccddeeff" gives ff ee dd cc bb aa 99 88 77 66 55 44 33 22 11 00;
     * eight digits alone fill only bytes 12 to 15.
     */
    static private byte[] hexToPackedBytes(String hexKey) {
        long[] packedInts = new long[4];
        int indx = 4;
        StringBuilder hexBuffer = new StringBuilder();
        for (char ch : hexKey.toCharArray()) if (isHexDigit(ch)) {
            hexBuffer.append(ch);
            if (hexBuffer.length() == 8) {
                packedInts[--indx] = new BigInteger(hexBuffer.toString(), 16).longValue();
                hexBuffer.setLength(0);
            }
        }
        byte[] outBytes = new byte[16];
        packLongsToBytes(packedInts, outBytes);
        return outBytes;
    }

    /**
     * Slot n goes to bytes 4n to 4n+3, least significant byte first; only the low 32 bits of each
     * slot are written.
     */
    static private void packLongsToBytes(long[] packedLongs, byte[] unpackedOut) {
        for(int indx=0,longsIndx=0;longsIndx<4;longsIndx+=1) {
            unpackedOut[indx+3] = (byte) (255L & (packedLongs[longsIndx] >> 24));
            unpackedOut[indx + 2] = (byte) (255L & (packedLongs[longsIndx] >> 16));
            unpackedOut[indx + 1] = (byte) (255L & (packedLongs[longsIndx] >> 8));
            unpackedOut[indx] = (byte) (255L & packedLongs[longsIndx]);
            indx += 4;
        }
    }

    /**
     * Bytes 0-15 hold the first 16 AES output bytes, 16-17 seed bytes 1 then 0, 18 the action
     * byte, and 19 the RSSI or, for action 8, the floor byte.
     */
    static public byte[] encryptAuthBytes(String credential, String encryptionKey,
                                          short scanned_rssi, KSReaderNetworkData rexData, int curActionId, int floorNo) {

        int entryLockoutCode = rexData.getEntryLockoutCode();
        int sequenceNumber = rexData.getSequenceNumber();
        boolean intentGiven = rexData.isIntentGiven();
        boolean isVKKGiven = rexData.isVKKGiven();

        KSLogger.d(null, "KSAuthEncryptionHelper", "Virtual Card - ***");
        KSLogger.d(null, "KSAuthEncryptionHelper", "BLE Key - ***");
        KSLogger.d(null, "KSAuthEncryptionHelper", "Action - " + curActionId);
        KSLogger.d(null, "KSAuthEncryptionHelper", "EntryLockoutCode - " + entryLockoutCode);
        KSLogger.d(null, "KSAuthEncryptionHelper", "Seq No - " + sequenceNumber);
        KSLogger.d(null, "KSAuthEncryptionHelper", "Intent - " + intentGiven);
        KSLogger.d(null, "KSAuthEncryptionHelper", "VKK Given - " + isVKKGiven);

        byte [] seed = null;
        // A reader with VKK given always gets a random-prefixed seed; otherwise isTappedToOpen or
        // isIntentGiven selects a pure time seed, and any other case follows isVKKReader.
        if(!isVKKGiven) {
            seed = rexData.isTappedToOpen()||rexData.isIntentGiven() ?
                    createAuthSeed(false) :
                    createAuthSeed(rexData.isVKKReader());
        } else {
            seed = createAuthSeed(true);
        }

        byte[] authBytesPayload = buildAuthPayload(seed, credential, isVKKGiven);
        byte[] secretInKey = hexKeyToBytes16(encryptionKey);
        byte[] authBytes = new byte[20];
        // Only elements 4 to 7, equal to seed bytes 0 to 3, are used; XORing them into key bytes
        // 12 to 15 makes the effective key change with every seed.
        byte[] seedAuthKey =  new byte[] {seed[0],seed[1], seed[2],seed[3], seed[0],seed[1], seed[2],seed[3]};
        secretInKey[12] ^= seedAuthKey[4];
        secretInKey[13] ^= seedAuthKey[5];
        secretInKey[14] ^= seedAuthKey[6];
        secretInKey[15] = (byte)(secretInKey[15] ^ seedAuthKey[7]);

        try {
            byte[] outBytes = new byte[20];

            // The 16-byte key selects AES-128 with the provider's default mode and padding; only
            // the first 16 output bytes are kept.
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec key = new SecretKeySpec(secretInKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            byte[] encryptedMessage = cipher.doFinal(authBytesPayload);

            for (int x = 0; x < 16; x++) {
                outBytes[x] = encryptedMessage[x];
            }
            // If anything in the try throws, authBytes stays the zero-filled array, so the cipher
            // part is all zero while bytes 16 to 19 are still set.
            authBytes = outBytes;
        } catch (Exception e) {
            KSLogger.e(null, "KSAuthEncryptionHelper", "Encryption bytes creation - Failed");
            KSLogger.exception(null, "KSAuthEncryptionHelper", e);
        }

        authBytes[16] = seed[1];
        authBytes[17] = seed[0];

        // Action byte; for action 3 bits 3-4 carry the sequence number
        int actionByteValue;
        switch (curActionId) {
            case 8:
                actionByteValue = 6;
                break;
            case 1:
                actionByteValue = 0;
                break;
            case 2:
                actionByteValue = intentGiven ? 5 : 1;
                break;
            // Example: lockout code 42 with sequence number 2 gives 3 | 16 = 19; sequence numbers
            // outside 0 to 3 add nothing.
            case 3:
                switch (entryLockoutCode) {
                    case 41:
                        actionByteValue = 2;
                        break;
                    case 42:
                        actionByteValue = 3;
                        break;
                    case 43:
                        actionByteValue = 4;
                        break;
                    default:
                        actionByteValue = 0;
                        break;
                }
                if(sequenceNumber == 0)
                    actionByteValue |= 0;
                else if(sequenceNumber == 1)
                    actionByteValue |= 8;
                else if(sequenceNumber == 2)
                    actionByteValue |= 16;
                else if(sequenceNumber == 3)
                    actionByteValue |= 24;
                break;
            case 4:
                actionByteValue = 5;
                break;
            default:
                actionByteValue = 0;
                break;
        }

        authBytes[18] = (byte) actionByteValue;
        byte writeValue = (byte)scanned_rssi;

        // Example: floor 3 gives 0x13 = 19; an RSSI of -65 fits a byte unchanged.
        if(curActionId == 8) {
            writeValue = (byte)(floorNo + 0x10);
            KSLogger.i(null, "KSAuthEncryptionHelper", "19th byte is prepared with floor number : "+floorNo+" and written as : "+writeValue);
        } else {
            writeValue = (byte) scanned_rssi;
            KSLogger.i(null, "KSAuthEncryptionHelper", "19th byte is prepared with rssi : "+ scanned_rssi+" and written as : "+writeValue);
        }
        authBytes[19] = writeValue;

        KSLogger.d(null, "KSAuthEncryptionHelper", "Encryption of Bytes Done");
        return authBytes;
    }

    /**
     * isIntentGiven or isTappedToOpen forces action 2, otherwise getNotifyDoorOpen supplies it;
     * the floor passed is -1, so a value of 8 writes -1 + 0x10 = 15 in the last byte.
     */
    static public byte[] encryptAuthBytesForReader(String cardNumber, String encryptionKey, short RSSI, KSReaderNetworkData networkReader){

        int curActionId = (networkReader.isIntentGiven() ||
                networkReader.isTappedToOpen()) ? 2 :
                networkReader.getNotifyDoorOpen();

        return encryptAuthBytes(cardNumber, encryptionKey, RSSI, networkReader, curActionId, -1);
    }

    private static boolean isHexDigit(char ch) {
        char lc = Character.toLowerCase(ch);
        return ('0'<=lc && lc<='9') || ('a'<=lc && lc<='f');
    }
}
