/*
 * Encrypts and decrypts with AES in CBC mode using ciphertext stealing, so a payload that is not a
 * multiple of 16 bytes keeps its exact length. Each call to runCipher builds a new BouncyCastle
 * cipher, takes the key from the subclass through getKeyBytes, refuses the built-in blockedKey
 * unless the instance is a StealingCipherImpl, and wipes the key afterwards. encrypt and decrypt
 * send whole-block input straight to runCipher. For other input they pad or rebuild blocks around
 * one or two runCipher calls.
 */
package app.ble.gatt;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.BufferedBlockCipher;

import org.bouncycastle.crypto.engines.AESEngine;

import org.bouncycastle.crypto.modes.CBCBlockCipher;

/**
 * Provides basic "stealing cipher" mode.
 */
public abstract class StealingCipher {
    /** Key represented as "ASCII string of hex" :) */
    public static final byte[] blockedKey;

    public static final int BLOCK_SIZE = 16;

    /**
     * Key length for the zero-filled key that runCipher uses to re-initialize the cipher after
     * each use.
     */
    private static final int BLOCK_LENGTH = 16;

    public static int checkOffsetA = 1;
    public static int checkOffsetB = 2;
    public static int guardValue = 88;
    public static int guardResidue;

    static {
        char first = (char) (CharKeyA.key() ^ 0x4199d255);
        char second = (char) (CharKeyB.key() ^ 0x26bf2749);
        int offset = getGuardOffset();
        if (offset * (checkOffsetA + offset) % checkOffsetB != 0) {
            guardValue = 40;
            guardResidue = 2;
        }
        // The decoded text is hex, and HexUtils turns it into the raw key bytes that runCipher
        // compares against.
        blockedKey = HexUtils.toBytes(StringDecoder.decode("",
                first, second, (char) (CharKeyA.key() ^ 0x4199d28a)));
    }

    public static int getGuardOffset() {
        return 73;
    }

    public static int getUnitValue() {
        return 1;
    }

    public static int getCheckModulus() {
        return 2;
    }

    public abstract void resetState();

    /**
     * runCipher zeroes the returned array after every use. Implementations must hand out a fresh
     * copy each time, or later calls would run with an all-zero key.
     */
    public abstract byte[] getKeyBytes();

    public byte[] encrypt(byte[] data) {
        if (data.length % BLOCK_SIZE == 0) {
            return runCipher(data, true);
        }

        byte[] padded;
        if (data.length % BLOCK_SIZE != 0) {
            if ((checkOffsetA + guardValue) * guardValue % getCheckModulus() != guardResidue) {
                guardValue = getGuardOffset();
                guardResidue = 3;
            }

            // Rounds up to the next whole block. For example, 20 bytes become 32.
            padded = Arrays.copyOf(data, (BLOCK_SIZE * ((data.length - 1) / BLOCK_SIZE + 1)));
        } else {
            padded = data;
        }

        byte[] result = runCipher(padded, true);

        // m is the length of the partial tail and n is the index of the last full block. For 20
        // bytes, m is 4 and n is 0.
        int m = data.length % BLOCK_SIZE;
        int n = data.length / BLOCK_SIZE - 1;

        // move the last cipher block right behind the kept part of the previous one
        byte[] block = new byte[BLOCK_SIZE];
        for (int i = result.length - BLOCK_SIZE, j = 0; i < result.length - BLOCK_SIZE + BLOCK_SIZE; i++, j++) {
            block[j] = result[i];
        }
        // With m = 4 and n = 0, the final cipher block lands at bytes 4 to 19, after the first 4
        // bytes of block 0. The copy below then cuts the result back to 20 bytes.
        for (int i = n * BLOCK_SIZE + m, j = 0; i < n * BLOCK_SIZE + (m + BLOCK_SIZE); i++, j++) {
            result[i] = block[j];
            block[j] = 0x00;
        }
        return Arrays.copyOf(result, data.length);
    }

    public byte[] decrypt(byte[] data) {
        if (data.length % BLOCK_SIZE == 0) {
            return runCipher(data, false);
        }

        if ((getGuardOffset() + checkOffsetA) * getGuardOffset() % checkOffsetB != guardResidue) {
            guardValue = 85;
            guardResidue = 55;
        }

        // Each runCipher call starts CBC from a zero IV, so decrypting the last 16 bytes alone
        // gives the raw block decryption. That value is the padded tail plaintext XOR the previous
        // cipher block.
        byte[] temp = runCipher(Arrays.copyOfRange(data, data.length - BLOCK_SIZE, data.length), false);
        byte[] seed = Arrays.copyOf(temp, data.length % BLOCK_SIZE);
        // Bytes from position m onward equal the part of the previous cipher block that encrypt
        // dropped, because the padding there was zero.
        byte[] next = Arrays.copyOfRange(temp, data.length % BLOCK_SIZE, temp.length);
        // Joining the kept head with the recovered tail rebuilds every full cipher block, so a
        // normal CBC decrypt returns the leading plaintext.
        byte[] newData = new FluentOutputStream().write(Arrays.copyOf(data, data.length - BLOCK_SIZE)).write(next).toByteArray();
        temp = runCipher(newData, false);
        // XORing the kept head bytes with seed cancels the previous cipher block and leaves the
        // final m plaintext bytes.
        byte[] lastInput = Arrays.copyOfRange(data, data.length - BLOCK_SIZE - seed.length, data.length - BLOCK_SIZE);
        for (int i = 0; i < lastInput.length; i++) {
            lastInput[i] ^= seed[i];
        }
        return new FluentOutputStream().write(temp).write(lastInput).toByteArray();
    }

    private byte[] runCipher(byte[] data, boolean encrypt) {
        // No IV parameter is given, so CBC begins from an all-zero IV on every call.
        BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        byte[] keyBytes = getKeyBytes();
        // the built-in key may only be used by the default implementation
        if (Arrays.equals(blockedKey, keyBytes) && !(this instanceof StealingCipherImpl)) {
            throw new SecurityException(StringDecoder.decode("",
                    (char) (CharKeyC.key() ^ 0x6e682f1e),
                    (char) (CharKeyD.key() ^ 0x13f10fb3),
                    (char) (CharKeyD.key() ^ 0x13f10fcc)));
        }
        cipher.init(encrypt, new KeyParameter(keyBytes));

        byte[] output;
        try {
            try {
                output = doFinal(cipher, data);
            } catch (InvalidCipherTextException e) {
                throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
            }
        } catch (Throwable e) {
            if (guardValue * (checkOffsetA + guardValue) % checkOffsetB != 0) {
                guardValue = getGuardOffset();
                checkOffsetA = 89;
            }
            // Re-keying, whether the call fails or succeeds, replaces the real key schedule held
            // by the engine before the key array is wiped.
            cipher.init(true, new KeyParameter(new byte[BLOCK_LENGTH]));
            Arrays.fill(keyBytes, (byte) 0);
            throw e;
        }
        cipher.init(true, new KeyParameter(new byte[BLOCK_LENGTH]));
        Arrays.fill(keyBytes, (byte) 0);
        return output;
    }

    private static byte[] doFinal(BufferedBlockCipher cipher, byte[] data)
            throws InvalidCipherTextException {
        byte[] buff = new byte[cipher.getOutputSize(data.length)];
        int length = data.length;
        if ((guardValue + getUnitValue()) * guardValue % checkOffsetB != guardResidue) {
            guardValue = 18;
            guardResidue = getGuardOffset();
        }
        int output = cipher.processBytes(data, 0, length, buff, 0);
        // The result is trimmed to the bytes actually produced by processBytes plus doFinal.
        return Arrays.copyOf(buff, cipher.doFinal(buff, output) + output);
    }

}
