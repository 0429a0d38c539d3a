/*
 * Static byte and crypto helpers for the PKOC BLE exchange: building and parsing tag-length-value
 * records, EC P-256 key generation and decoding, ECDH agreement, SHA-256 and ECDSA signature
 * format conversion. The class holds no state. buildDoorTlv combines randomBytes, xor, toTlv,
 * shortToBytes and buildTaggedValue into one message. toDerPublicKey and extractPublicKey are
 * inverses around a 26-byte header, and the output of toDerPublicKey can be passed to
 * decodePublicKey. rawSignatureToDer turns 64-byte r‖s signatures into the DER form that
 * verifySignature expects. Most crypto helpers log exceptions and return null or false instead of
 * throwing.
 */
package com.dallanex.kastlesdk.ble.pkoc;

import com.dallanex.kastlesdk.ble.dallanex.model.KSGattTLVStructureData;
import com.dallanex.kastlesdk.ble.dallanex.model.KSPKOCReaderValidationMetaData;
import com.dallanex.kastlesdk.logging.KSLogger;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class KSPKOCCredentialsHelper {
    private static final String logTag = KSPKOCCredentialsHelper.class.getName();

    /**
     * Builds [tag, length, value...]; for example, tag 0x80 with value {0xAA, 0xBB} gives {0x80,
     * 0x02, 0xAA, 0xBB}. The length is one byte, so values over 255 bytes wrap, and a null or
     * empty value yields null instead of an empty record.
     */
    public static byte[] toTlv(final int tag, final byte[] value) {
        byte[] envelope = null;
        if (value != null && value.length > 0) {
            envelope = new byte[value.length + 2];
            envelope[0] = (byte) tag;
            envelope[1] = (byte) value.length;
            System.arraycopy(value, 0, envelope, 2, value.length);
        }
        return envelope;
    }

    /**
     * Returns null when either side is null or empty, so an empty second array does not give back
     * the first.
     */
    public static byte[] concat(final byte[] first, final byte[] second) {
        byte[] concat = null;
        if (first != null && second != null && first.length > 0 && second.length > 0) {
            concat = new byte[first.length + second.length];
            System.arraycopy(first, 0, concat, 0, first.length);
            System.arraycopy(second, 0, concat, first.length, second.length);
        }
        return concat;
    }

    /**
     * Reads the first 16 bytes as two big-endian longs, which reverses uuidToBytes; an input
     * shorter than 16 bytes makes ByteBuffer throw.
     */
    public static String bytesToUuid(byte[] byteArray) {
        ByteBuffer bb = ByteBuffer.wrap(byteArray);
        long high = bb.getLong();
        long low = bb.getLong();
        UUID uidOut = new UUID(high, low);
        return uidOut.toString();
    }

    /**
     * Builds a 65-byte array whose byte 0 stays zero, with value copied twice after it: a 32-byte
     * value fills bytes 1–32 and 33–64. A value longer than 32 bytes makes the second copy run
     * past the array and throw.
     */
    public static byte[] obfuscateBytes(byte[] value) {
        byte[] ecPoints = null;
        if (value != null && value.length > 0) {
            ecPoints = new byte[65];
            System.arraycopy(value, 0, ecPoints, 1, value.length);
            System.arraycopy(value, 0, ecPoints, value.length + 1, value.length);
        }
        return ecPoints;
    }

    /**
     * Expects a nonce record tagged 0x02 followed by a GUID record tagged 0x05, each as tag,
     * length, bytes. For example, {0x02, 3, a, b, c, 0x05, 2, x, y} leaves i at 4 after the nonce,
     * then reads the GUID length at 6 and copies x, y from 7. Length bytes are read as signed
     * values. If either record is missing, null is returned.
     */
    public static KSPKOCReaderValidationMetaData parseNonceAndGuid(byte[] metaData) {
        KSPKOCReaderValidationMetaData validationMetaData = null;
        byte[] nonce = null;
        byte[] srcGUID = null;
        if (metaData != null && metaData.length > 0) {
            int i = 0;
            if (metaData[i] == 0x02) {
                int nonceLength = metaData[++i];
                ++i;
                nonce = new byte[nonceLength];
                System.arraycopy(metaData, i, nonce, 0, nonceLength);
                // i now points at the last nonce byte
                i += nonceLength - 1;
            }

            // i stays 0 only when no nonce was parsed, which skips the GUID; i + 2 < length
            // ensures the GUID tag and length byte exist after the nonce's last byte.
            if (i != 0 && i + 2 < metaData.length) {
                i++;
                if (metaData[i] == 0x05) {
                    int srcGUIDLength = metaData[++i];
                    ++i;
                    srcGUID = new byte[srcGUIDLength];
                    System.arraycopy(metaData, i, srcGUID, 0, srcGUIDLength);
                }
            }
        }

        if (nonce != null && srcGUID != null) {
            validationMetaData = new KSPKOCReaderValidationMetaData(nonce, srcGUID);
        } else {
            KSLogger.e(null, logTag, "Either nonce or source guid bytes are null.");
        }
        return validationMetaData;
    }

    /**
     * Expects an X.509 SubjectPublicKeyInfo encoding, for example the output of toDerPublicKey; a
     * bare 65-byte point fails to parse, so this logs and returns null.
     */
    public static PublicKey decodePublicKey(final byte[] encodedPublicKey) {
        PublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(encodedPublicKey);
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return publicKey;
    }

    /**
     * Returns null only if the SHA-256 algorithm is unavailable.
     */
    public static byte[] sha256(final byte[] bytes) {
        byte[] bytes256 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            bytes256 = md.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            KSLogger.exception(null, logTag, e);
        }
        return bytes256;
    }

    /**
     * Accepts only an envelope that is exactly one record: {0x01, 0x02, a, b} gives tag 1 and {a,
     * b}, while any trailing or missing byte gives null. The length is read as a signed byte, and
     * a zero-length value is rejected by the length > 2 check.
     */
    public static KSGattTLVStructureData parseTlv(final byte[] envelope) {
        if (envelope != null && envelope.length > 2) {
            int i = 0;
            byte tag = envelope[i];
            int length = envelope[++i];
            i++;
            byte[] value = new byte[length];

            if (envelope.length == (2 + length)) {
                System.arraycopy(envelope, i, value, 0, value.length);
                return new KSGattTLVStructureData(tag, value);
            }
        }
        return null;
    }

    /**
     * Walks consecutive records. i always points at the last byte consumed, so each pass advances
     * with ++i before reading the tag and the length.
     */
    public static List<KSGattTLVStructureData> parseTlvList(final byte[] envelope) {
        List<KSGattTLVStructureData> tlvList = null;
        if (envelope != null && envelope.length > 2) {
            tlvList = new ArrayList<>();

            int i = -1;
            // Trace for {0x01, 1, A, 0x02, 2, B, C}, length 7: the first pass reads tag 0 and
            // length 1 and leaves i = 2; the second reads tag 3 and length 2 and leaves i = 6; 6 <
            // 5 fails, so two records are returned.
            while (i < (envelope.length - 2)) {
                final byte tag = envelope[++i];
                // Masking with 0xFF lets lengths run from 0 to 255, unlike parseTlv.
                final int length = envelope[++i] & 0xFF;
                // A record whose value would run past the end stops parsing, and the records
                // already read are still returned.
                if (i + length >= envelope.length) {
                    break;
                }

                byte[] value = new byte[length];
                System.arraycopy(envelope, ++i, value, 0, value.length);
                // Leaves i on the value's last byte; for a zero-length value it steps back to the
                // length byte, so the next ++i still lands on the next tag.
                i += (length - 1);

                tlvList.add(new KSGattTLVStructureData(tag, value));
            }
        }
        return tlvList;
    }

    /**
     * Skips the 26-byte header that toDerPublicKey prepends and keeps the 65 bytes after it: a
     * 91-byte input yields bytes 26–90. Input of 65 bytes or fewer is returned as the same array.
     */
    public static byte[] extractPublicKey(final byte[] publicKey) {
        byte[] extractedPublicKey = publicKey;
        if (publicKey.length > 65) {
            extractedPublicKey = new byte[65];
            System.arraycopy(publicKey, 26, extractedPublicKey, 0, extractedPublicKey.length);
        }

        return extractedPublicKey;
    }

    public static byte[] toDerPublicKey(final byte[] publicKey) {
        String encoded = "3059301306072A8648CE3D020106082A8648CE3D03010703420";
        // The base string has 51 hex digits, and hexToBytes needs pairs, so the appended "0" makes
        // 52 digits, giving the 26 bytes that extractPublicKey later skips.
        byte[] derKeyPrefix = hexToBytes(encoded + "0"); // Result is 26 byte header = 0x30 , 0x59 , 0x30, 0x13, 0x06, 0x07, ...

        // With a 65-byte point the result is 91 bytes.
        byte[] derPublicKeyBytes = new byte[derKeyPrefix.length + publicKey.length];
        System.arraycopy(derKeyPrefix, 0, derPublicKeyBytes, 0, derKeyPrefix.length);
        System.arraycopy(publicKey, 0, derPublicKeyBytes, derKeyPrefix.length, publicKey.length);
        return derPublicKeyBytes;
    }

    public static byte[] uuidToBytes(final UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    /**
     * Generates an in-memory software key pair on secp256r1, not a keystore-backed one; returns
     * null on failure.
     */
    public static KeyPair generateKeyPair() {
        KeyPair keyPair = null;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecgpSECP = new ECGenParameterSpec("secp256r1");
            g.initialize(ecgpSECP, new SecureRandom());
            keyPair = g.generateKeyPair();
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return keyPair;
    }

    /**
     * signedNonce is the signature and signedNonceCopy is the data it covers. SHA256withECDSA
     * expects a DER signature, so a 64-byte raw r‖s must go through rawSignatureToDer first. Any
     * exception, including a null key, yields false.
     */
    public static boolean verifySignature(byte[] signedNonce,
                                          byte[] signedNonceCopy,
                                          PublicKey fromPublicKey) {
        boolean isSignatureVerified = false;

        try {
            Signature ecdsaVerify = Signature.getInstance("SHA256withECDSA");
            ecdsaVerify.initVerify(fromPublicKey);
            ecdsaVerify.update(signedNonceCopy);
            isSignatureVerified = ecdsaVerify.verify(signedNonce);
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return isSignatureVerified;
    }

    /**
     * Each pair of characters becomes one byte: "0A1f" gives {0x0A, 0x1F}. An odd-length string
     * throws at charAt(i + 1), and a non-hex character contributes -1 from Character.digit without
     * raising an error.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * Expects at least 64 bytes laid out as 32-byte r then 32-byte s, both unsigned big-endian;
     * the signum 1 keeps them positive so ASN1Integer adds a leading zero byte where the top bit
     * is set. This reverses the 64-byte output of the signing code.
     */
    public static byte[] rawSignatureToDer(byte[] rawSignature) {
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(rawSignature, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(rawSignature, 32, 64));

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
        byte[] der = null;
        try {
            der = new DERSequence(v).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return der;
    }

    /**
     * Runs one-phase ECDH and wraps the shared secret as an "AES" SecretKey, which fits
     * encryptWithKey in the credentials manager; returns null on any failure.
     */
    public static SecretKey deriveSharedSecret(final PrivateKey privateKey, final PublicKey publicKey) {
        // Derive shared secret
        SecretKey secretKey = null;
        try {
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(publicKey, true);
            secretKey = keyAgreement.generateSecret("AES");
        } catch (Exception e) {
            KSLogger.exception(null, logTag, e);
        }
        return secretKey;
    }

    /**
     * Returns null for a null or empty nonce. Otherwise it pads encodedPublicKey on the left with
     * random bytes to the nonce length, XORs that with the nonce, and appends a record tagged
     * (sequenceNumber) holding the 2-byte lenLNumber and the XOR result after a 0x80 record
     * carrying signDataDer.
     */
    public static byte[] buildDoorTlv(final int sequenceNumber,
                                      final byte[] nonce,
                                      final byte[] encodedPublicKey,
                                      final int lenLNumber,
                                      final byte[] signDataDer) {
        byte[] message = null;
        if (nonce != null && nonce.length > 0) {
            // For a 32-byte nonce and a 16-byte key, this makes 16 random bytes; a key longer than
            // the nonce gives a negative size and throws.
            byte[] rand = randomBytes(nonce.length - encodedPublicKey.length);
            byte[] lsb = new byte[nonce.length];
            System.arraycopy(rand, 0, lsb, 0, rand.length);
            System.arraycopy(encodedPublicKey, 0, lsb, rand.length, encodedPublicKey.length);

            // lsb always matches the nonce length, so xor here never returns null.
            byte[] msb = xor(nonce, lsb);

            // (byte) -128 is tag 0x80; an empty signDataDer makes toTlv return null, and the
            // .length below then throws.
            final byte[] signatureDataBytes = toTlv(-128, signDataDer);
            // lenLNumber is cast to short, so values above 65535 lose their high bits.
            final byte[] signedNonceSequenceTLV = buildTaggedValue(sequenceNumber, msb, shortToBytes((short) lenLNumber));

            message = new byte[signatureDataBytes.length + signedNonceSequenceTLV.length];
            System.arraycopy(signatureDataBytes, 0, message, 0, signatureDataBytes.length);
            System.arraycopy(signedNonceSequenceTLV, 0, message, signatureDataBytes.length, signedNonceSequenceTLV.length);

        }
        return message;
    }

    /**
     * Layout is [tag, L + M, lenLNumber..., msb...]; with a 2-byte lenLNumber and 16-byte msb, the
     * length byte is 18 and the array is 20 bytes, with msb starting at offset 4.
     */
    public static byte[] buildTaggedValue(final int signedNonceSequenceTag,
                                          final byte[] msb,
                                          final byte[] lenLNumber) {
        byte[] envelope = new byte[2 + lenLNumber.length + msb.length];

        envelope[0] = (byte) signedNonceSequenceTag;
        envelope[1] = (byte) (lenLNumber.length + msb.length);

        System.arraycopy(lenLNumber, 0, envelope, 2, lenLNumber.length);
        System.arraycopy(msb, 0, envelope, (1 + lenLNumber.length + 1), msb.length);

        return envelope;
    }

    /**
     * Returns null unless both arrays are non-empty and of equal length.
     */
    public static byte[] xor(final byte[] array1, final byte[] array2) {
        byte[] xorArray = null;
        if (array1 != null && array2 != null && array1.length > 0 && array2.length > 0) {
            if (array1.length == array2.length) {
                xorArray = new byte[array1.length];
                for (int i = 0; i < xorArray.length; i++) {
                    xorArray[i] = (byte) (array1[i] ^ array2[i]);
                }
            }
        }
        return xorArray;
    }

    /**
     * A negative amount throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(final int amount) {
        Random rand = new SecureRandom();
        byte[] random = new byte[amount];
        rand.nextBytes(random);
        return random;
    }

    /**
     * Big-endian: 0x0102 gives {0x01, 0x02}.
     */
    public static byte[] shortToBytes(final short value) {
        byte[] shortArray = new byte[2];
        shortArray[0] = (byte) (value >> 8);
        shortArray[1] = (byte) (value >> 0);
        return shortArray;
    }
}
