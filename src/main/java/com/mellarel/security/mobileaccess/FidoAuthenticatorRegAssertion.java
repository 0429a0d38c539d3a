/*
 * Builds a UAF registration assertion. A KRD TLV is assembled from the AAID, assertion info, the
 * hashed final challenge, the key ID, zero counters and the raw EC public key. The authenticator's
 * key signs that KRD, and the KRD plus the signature are wrapped in a REG_ASSERTION TLV and
 * returned Base64url-encoded.
 */
package com.mellarel.security.mobileaccess;

import com.mellarel.security.libtlv.TlvNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

/**
 * Helper for creating UAF Reg assertions
 */
class FidoAuthenticatorRegAssertion {
    private FidoAuthenticatorRegAssertion() {
    }

    public static String build(FidoAuthenticatorStandaloneAuthenticator authenticator,
                               PublicKey publicKey) throws GeneralSecurityException {
        // The cast requires an EC public key; any other key type throws ClassCastException.
        ECPoint ecPoint = ((ECPublicKey) publicKey).getW();
        // Assertion info is 7 little-endian bytes: version (2), the constant 1 (1), authentication
        // algorithm (2), public key encoding (2). Counters are eight zero bytes. The public key is
        // 65 bytes: 0x04 (uncompressed point), then X and Y each brought to 32 bytes, since
        // BigInteger.toByteArray can give 33 bytes with a sign byte or fewer than 32.
        TlvNode<FidoTag> rawUncompressedECCKey = FidoTag.create(
                FidoTag.KRD,
                FidoTag.create(FidoTag.AAID, authenticator.getAAID()),
                FidoTag.create(FidoTag.ASSERTION_INFO, ByteBuffer.allocate(7)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) authenticator.getVersion())
                        .put((byte) 1)
                        .putShort((short) authenticator.getAuthenticationAlgorithm())
                        .putShort((short) authenticator.getPublicKeyEncoding())
                        .array()),
                FidoTag.create(FidoTag.FINAL_CHALLENGE,
                        authenticator.hash(authenticator.getFinalChallengeParams())),
                FidoTag.create(FidoTag.KEYID, authenticator.getKeyID()),
                FidoTag.create(FidoTag.COUNTERS, new byte[]{0, 0, 0, 0, 0, 0, 0, 0}),
                FidoTag.create(FidoTag.PUB_KEY, ByteBuffer.allocate(65)
                        .put((byte) 4)
                        .put(Util.asn1BigIntToRaw(ecPoint.getAffineX().toByteArray(), 32))
                        .put(Util.asn1BigIntToRaw(ecPoint.getAffineY().toByteArray(), 32))
                        .array()));
        // The signature covers only the encoded KRD node, so the KRD must be complete before
        // sign() runs.
        TlvNode<FidoTag> regAssertion = FidoTag.create(
                FidoTag.REG_ASSERTION,
                rawUncompressedECCKey,
                FidoTag.create(
                        FidoTag.ATTESTATION_BASIC_SURROGATE,
                        FidoTag.create(FidoTag.SIGNATURE,
                                authenticator.sign(rawUncompressedECCKey.toBytes()))));
        return Util.encodeBase64UrlSafe(regAssertion.toBytes());
    }
}
