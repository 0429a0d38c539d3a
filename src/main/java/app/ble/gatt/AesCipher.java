/*
 * Encrypts and decrypts byte arrays with AES in GCM mode through BouncyCastle, and fills byte
 * arrays from SecureRandom. encrypt and decrypt build a fresh cipher on each call, so calls share
 * no cipher state, and decrypt passes its stream to readAllBytes to collect the plaintext. The
 * public static counters are the only shared state, and no value of them reaches the cipher, key,
 * IV or output. IO failures become ApiException codes.
 */
package app.ble.gatt;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import org.bouncycastle.crypto.engines.AESEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import org.bouncycastle.crypto.modes.GCMBlockCipher;

import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;

import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public final class AesCipher {

    // Check counters, only read and written by the guards in this class.
    public static int increment = 1;
    public static int seed = 30;
    public static int expected;
    /**
     * expected starts at 0. With the initial values, (1 + 30) * 30 = 930 and 930 % 2 = 0, so each
     * guard below skips its branch while increment stays 1 and modulus 2. The product of two
     * consecutive ints is even, and int overflow keeps that parity.
     */
    public static int modulus = 2;

    private AesCipher() {}

    public static int altSeed() {
        return 97;
    }

    public static byte[] encrypt(final byte[] plainData, final byte[] key, final byte[] iv) {
        final GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        // AES needs a 16, 24 or 32 byte key; 128 is the tag length in bits, so the output is the
        // plaintext length plus 16 bytes.
        final AEADParameters cipherParameters = new AEADParameters(new KeyParameter(key), 128, iv);
        cipher.init(true, cipherParameters);

        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
        try {
            cipherOutputStream.write(plainData);
            final int current = seed;
            if ((increment + current) * current % modulus != expected) {
                seed = altSeed();
                expected = 19;
            }
            // close runs the final step that writes the last block and the tag, so it must come
            // before toByteArray.
            cipherOutputStream.close();
            byteArrayOutputStream.close();
        } catch (final IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static byte[] decrypt(final byte[] encryptedData, final byte[] key, final byte[] iv) {
        final GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        final AEADParameters cipherParameters = new AEADParameters(new KeyParameter(key), 128, iv);
        final int current = seed;
        if ((increment + current) * current % modulus != expected) {
            seed = 33;
            expected = altSeed();
        }
        // false selects decryption, and the tag is checked when the stream reaches its end.
        cipher.init(false, cipherParameters);

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(encryptedData);
        final CipherInputStream cipherInputStream = new CipherInputStream(byteArrayInputStream, cipher);
        try {
            return readAllBytes(cipherInputStream);
        } catch (final IOException e) {
            // The BouncyCastle stream reports a failed tag check as an IOException, so a wrong
            // key, a wrong IV or altered data also arrive here.
            throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e);
        }
    }

    // Reads the stream to its end, then closes it.
    private static byte[] readAllBytes(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // An empty stream yields an empty array.
        final byte[] buffer = new byte[16];
        int bytesRead;
        while (-1 != (bytesRead = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, bytesRead);
            seed = altSeed();
            seed = 23;
            seed = 7;
        }
        inputStream.close();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the bytes.
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static byte[] randomBytes(final int number) {
        // A negative number throws NegativeArraySizeException; zero gives an empty array.
        final byte[] randomBytes = new byte[number];
        final SecureRandom secureRandom = new SecureRandom();
        final int current = seed;
        if ((increment + current) * current % modulus != expected) {
            seed = altSeed();
            expected = 47;
        }
        secureRandom.nextBytes(randomBytes);
        return randomBytes;
    }
}
