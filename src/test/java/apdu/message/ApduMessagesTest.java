/*
 * Checks two card-session APDU messages. First, VerifyResponseMessage must read the status byte
 * that follows a four-byte header and a one-byte length, and throw AlNFCComponentException on a
 * bad length, an unknown status or a missing status. Second, SessionEncryptedMessage must encrypt
 * its payload under the key held by the SessionManager singleton, append a MAC and end with 90 00.
 * The test rebuilds the cipher and the MAC independently to compare.
 */
package apdu.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import apdu.crypto.MacCalculator;

import com.allegion.accessnfccredential.enums.AlAPDUVerifyResponse;
import com.allegion.accessnfccredential.exception.AlNFCComponentException;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** APDU messages of a card session (verify answer, session-encrypted reply). */
@RunWith(RobolectricTestRunner.class)
public class ApduMessagesTest {

    private static final byte[] KEY = new byte[16];

    static {
        // The key bytes run 0, 1, 2 … 15, giving a 16-byte AES-128 key.
        for (int i = 0; i < KEY.length; i++) {
            KEY[i] = (byte) i;
        }
    }

    @Test
    public void verifyMessageReadsTheStatusByteAndRejectsBadApdus() {
        VerifyResponseMessage verified = new VerifyResponseMessage(new byte[] {0x00, 0x20, 0x00, 0x00, 0x01, 0x01});
        assertEquals(AlAPDUVerifyResponse.VERIFIED, verified.getVerifyResponse());
        // For a verified answer, getData gives the two-byte status 90 00, not the payload byte
        // itself.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, verified.getData());

        // Lc says two bytes, one follows.
        assertThrows(AlNFCComponentException.class,
                () -> new VerifyResponseMessage(new byte[] {0x00, 0x20, 0x00, 0x00, 0x02, 0x01}));
        // A status byte that is no verify answer.
        assertThrows(AlNFCComponentException.class,
                () -> new VerifyResponseMessage(new byte[] {0x00, 0x20, 0x00, 0x00, 0x01, 0x07}));
        // Header only: no status at all.
        assertThrows(AlNFCComponentException.class,
                () -> new VerifyResponseMessage(new byte[] {0x00, 0x20, 0x00, 0x00}));
    }

    @Test
    public void sessionEncryptedMessageEncryptsMacsAndEndsWithSuccess() throws Exception {
        // Thirty-two ASCII bytes make exactly two 16-byte AES blocks, so no padding is needed.
        byte[] plain = "0123456789abcdef0123456789abcdef".getBytes("US-ASCII");
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");
        // The message takes its key from the session singleton, so a session must be started
        // before encryptPayload is called.
        SessionManager.INSTANCE.startSession(key);

        byte[] out = new SessionEncryptedMessage(new byte[] {0x00, (byte) 0xA4, 0x00, 0x00}, () -> plain).encryptPayload();

        // The output is laid out as ciphertext of the same length as the plain text, then the MAC,
        // then two status bytes. The slices below depend on that order.
        byte[] ciphertext = Arrays.copyOfRange(out, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        assertArrayEquals(plain, cipher.doFinal(ciphertext));
        // The MAC is computed over the ciphertext, not over the plain text.
        assertArrayEquals(new MacCalculator(key).calculate(ciphertext),
                Arrays.copyOfRange(out, plain.length, out.length - 2));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(out, out.length - 2, out.length));
    }

    @Test
    public void sessionEncryptedMessageGivesNothingForAPayloadThatIsNotWholeBlocks() {
        SessionManager.INSTANCE.startSession(new SecretKeySpec(KEY, "AES"));
        // A five-byte payload is not a whole number of blocks, so encryptPayload returns null
        // instead of throwing.
        assertNull(new SessionEncryptedMessage(new byte[] {0x00, (byte) 0xA4, 0x00, 0x00}, () -> new byte[5]).encryptPayload());
    }
}
