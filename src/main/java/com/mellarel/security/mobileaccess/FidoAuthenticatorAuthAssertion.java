/*
 * Builds a signed FIDO authentication assertion as nested TLV nodes and returns it
 * base64url-encoded. A signed-data block holds the authenticator's AAID, packed assertion info, a
 * fresh random nonce, a hash of the final challenge parameters, an empty transaction-content hash,
 * the key ID and a zeroed counter. The authenticator signs the serialized block, and the block and
 * signature are then wrapped together under the auth-assertion tag.
 */
package com.mellarel.security.mobileaccess;

import com.mellarel.security.libtlv.TlvNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

class FidoAuthenticatorAuthAssertion {
    /**
     * The constructor is private because the class is used only through its static build method.
     */
    private FidoAuthenticatorAuthAssertion() {
    }

    public static String build(FidoAuthenticatorStandaloneAuthenticator authenticator)
            throws GeneralSecurityException {
        final SecureRandom random = new SecureRandom();

        // A new 32-byte nonce is drawn on every call, so two assertions over the same challenge
        // still differ.
        final byte[] authenticatorNonce = new byte[32];
        random.nextBytes(authenticatorNonce);

        // Assertion info is 5 little-endian bytes: a 2-byte version, the single byte 0x1, then a
        // 2-byte algorithm. For example, version 1 and algorithm 2 give 01 00 01 02 00. Values
        // above 16 bits are cut to their low 16 bits by the short casts.
        final TlvNode<FidoTag> signedData = FidoTag.create(
                FidoTag.SIGNED_DATA,
                FidoTag.create(FidoTag.AAID, authenticator.getAAID()),
                FidoTag.create(FidoTag.ASSERTION_INFO,
                        ByteBuffer.allocate(5)
                                .order(ByteOrder.LITTLE_ENDIAN)
                                .putShort((short) authenticator.getVersion())
                                .put((byte) 0x1)
                                .putShort((short) authenticator.getAuthenticationAlgorithm())
                                .array()
                ),
                FidoTag.create(FidoTag.AUTHENTICATOR_NONCE, authenticatorNonce),
                FidoTag.create(FidoTag.FINAL_CHALLENGE, authenticator.hash(authenticator.getFinalChallengeParams())),
                FidoTag.create(FidoTag.TRANSACTION_CONTENT_HASH), // only ever empty
                FidoTag.create(FidoTag.KEYID, authenticator.getKeyID()),
                FidoTag.create(FidoTag.COUNTERS, new byte[]{0x0, 0x0, 0x0, 0x0}) // only ever zeros
        );

        // The signature covers exactly these serialized bytes. The same signedData node is reused
        // in the outer wrapper below, because rebuilding it would draw a new nonce and no longer
        // match the signature.
        final byte[] signature = authenticator.sign(signedData.toBytes());

        return Util.encodeBase64UrlSafe(FidoTag.create(
                FidoTag.AUTH_ASSERTION,
                signedData,
                FidoTag.create(FidoTag.SIGNATURE, signature)
        ).toBytes());
    }
}
