/*
 * Checks the AES layer that seals stored key data. A 16-byte key and a 12-byte IV seal a short
 * blob, and the blob reads back only when it is unchanged and opened with the same key. A failed
 * read surfaces as an ApiException with DATA_STORAGE_DECRYPTION_FAILED. A second test runs
 * StealingCipher, given its key through an anonymous subclass, over data that isn't a whole number
 * of blocks.
 */
package app.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Encrypted key storage, the authenticated AES layer under the stored key data. */
public class SeosKeyStorageTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh random key and IV.
     */
    private final byte[] key = AesCipher.randomBytes(16);
    private final byte[] iv = AesCipher.randomBytes(12);
    private final byte[] keyData = "mobile key blob".getBytes(StandardCharsets.UTF_8);

    @Test
    public void storedKeyDataReadsBackOnlyUnderItsKeyAndUntouched() {
        byte[] sealed = AesCipher.encrypt(keyData, key, iv);
        assertFalse(Arrays.equals(keyData, Arrays.copyOf(sealed, keyData.length)));
        // The sealed output is 16 bytes longer than the input; the 15-byte blob becomes 31 bytes.
        assertEquals(keyData.length + 16, sealed.length);
        assertArrayEquals(keyData, AesCipher.decrypt(sealed, key, iv));

        byte[] tampered = sealed.clone();
        // Flipping the low bit of a single byte must be enough for decryption to refuse the whole
        // buffer.
        tampered[0] ^= 1;
        assertDecryptionFails(tampered, key);
        assertDecryptionFails(sealed, AesCipher.randomBytes(16));
    }

    @Test
    public void dataOfNoWholeNumberOfBlocksReadsBackThroughTheStealingCipher() {
        StealingCipher cipher = new StealingCipher() {
            @Override
            public void resetState() {
            }

            @Override
            public byte[] getKeyBytes() {
                return key.clone();
            }
        };
        // 24 bytes is one and a half 16-byte AES blocks, and the next assertion shows the output
        // keeps exactly that length, with no padding.
        byte[] data = AesCipher.randomBytes(24);
        byte[] sealed = cipher.encrypt(data);
        assertEquals(data.length, sealed.length);
        assertArrayEquals(data, cipher.decrypt(sealed));
    }

    private void assertDecryptionFails(byte[] sealed, byte[] withKey) {
        try {
            AesCipher.decrypt(sealed, withKey, iv);
            fail("tampered or foreign data was accepted");
        } catch (ApiException expected) {
            assertEquals(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, expected.getErrorCode());
        }
    }
}
