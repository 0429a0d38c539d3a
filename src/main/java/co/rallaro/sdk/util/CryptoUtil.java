/*
 * Manages the device's Ed25519 key pair and derives tokens from it. generateKeypair creates the
 * pair once and stores both halves through SharedPreferencesUtil; generateRoamingId and sign read
 * those stored keys, so they depend on a pair having been saved first. A roaming id packs an
 * 8-byte info block, derives a 16-byte key from the public key with HKDF-SHA256, and takes 12
 * bytes of an HMAC-SHA256 over a time counter, then encodes info plus those bytes. sign appends a
 * detached Ed25519 signature to a grant token.
 */
package co.rallaro.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Capability;
import co.rallaro.sdk.api.Grant;
import co.rallaro.sdk.api.http.ApiCallback;

import at.favre.lib.hkdf.HKDF;
import java.security.SecureRandom;
import org.bouncycastle.math.ec.rfc8032.Ed25519;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

public class CryptoUtil {

    public static final String HKDF_SALT_DIGEST_INPUT = "proxy-roaming-id";
    public static final String HKDF_SALT_DIGEST = "SHA-256";
    /**
     * Counts the 30-second steps in one totp counter window; it is also written into the info
     * block as a single byte.
     */
    public static final int ROAMING_ID_PERIOD = 255;
    public static final int ROAMING_KEY_LENGTH = 16;
    public static final String TOTP_SECRET_KEY_SPEC_ALGO = "RAW";
    public static final String TOTP_HMAC_ALGO = "HmacSHA256";
    public static final String TOKEN_TYPE_MANUAL_UNLOCK = "01";
    public static final String TOKEN_TYPE_AUTO_UNLOCK = "02";
    public static final String TOKEN_VERSION_1 = "01";
    /**
     * Equals 8 info bytes plus 12 TOTP bytes.
     */
    public static final int ROAMING_ID_LENGTH = 20;

    public static void generateKeypair(Context context) {
        // Key generation only runs in the SDK's service process; callers elsewhere return without
        // keys.
        if (!ProxySDK.isInServiceProcess(context)) {
            return;
        }
        String publicKey = SharedPreferencesUtil.getPublicKey(context);
        String privateKey = SharedPreferencesUtil.getPrivateKey(context);

        // An existing pair is kept, so repeated calls do nothing. Only when either half is missing
        // is a new pair made, replacing both halves.
        if (!TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(privateKey)) {
            return;
        }

        Timber.d("Generating keypair");

        long pkLen = Ed25519.PUBLIC_KEY_SIZE;
        // BouncyCastle's sizes are 32 bytes each, so sk holds 64 bytes: the seed followed by the
        // public key.
        long skLen = Ed25519.SECRET_KEY_SIZE + Ed25519.PUBLIC_KEY_SIZE;

        byte[] pk = new byte[(int) pkLen];
        byte[] sk = new byte[(int) skLen];

        int result = generateKeypair(pk, sk);
        if (result == 0) {
            Timber.d("Successfully generated keypair");
            publicKey = new String(Hex.encodeHex(pk));
            privateKey = new String(Hex.encodeHex(sk));
            // The presence reset and the session key update run only after the new pair is saved.
            // The session callback ignores both success and failure.
            SharedPreferencesUtil.saveKeypair(context, publicKey, privateKey);

            // apply new keypair to presence
            ProxySDK.getComponent().presenceManager().reset();

            // update session public key
            ProxySDK.updateSessionPublicKey(publicKey, new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void o) {
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        } else {
            Timber.d("Error generating keypair");
        }
    }

    public static String generateRoamingId() {
        return generateRoamingId(System.currentTimeMillis());
    }

    static String generateRoamingId(long now) {
        final String pubKey = SharedPreferencesUtil.getPublicKey(ProxySDK.getComponent().context());

        // A public key must already be stored; a null value fails here.
        Timber.d("public key: %s, size: %s", pubKey, pubKey.length());
        Timber.d("current ts: %s", now);

        final byte[] publicKey = Hex.decodeHex(pubKey.toCharArray());

        // The info carries a fresh random salt, so two calls in the same time window give
        // different ids.
        final byte[] HKDFinfo = HKDFinfo(ROAMING_ID_PERIOD, publicKey, now);

        final byte[] HKDFPRK = roamingKey(publicKey, HKDFinfo);

        // The counter uses the same now as the info walltime, so both parts of the id refer to one
        // instant.
        final byte[] TOTP = totp(HKDFPRK, ROAMING_ID_PERIOD, now);
        final String token;
        if (TOTP != null) {
            token = roamingId(HKDFinfo, TOTP);
        } else {
            Timber.d("TOTP is null, not generating roaming id");
            return null;
        }

        return token;
    }

    static byte[] HKDFinfo(final int id_period, final byte[] publicKey, final long now) {
        Random random = new Random();
        // nextInt(0xFF) returns 0..254, so the salt byte never holds 0xFF.
        int salt = random.nextInt(0xFF);
        byte saltByte = Integer.valueOf(salt).byteValue();
        Timber.d("salt: %s, size: %d", saltByte, 1);
        return HKDFinfo(id_period, publicKey, now, saltByte);
    }

    static byte[] HKDFinfo(final int id_period, final byte[] publicKey, final long now, final byte saltByte) {
        int version = 1;
        byte versionByte = Integer.valueOf(version).byteValue();
        Timber.d("version: %s, size: %d", versionByte, 1);

        // Only the low 8 bits of id_period survive.
        byte periodByte = Integer.valueOf(id_period).byteValue();
        Timber.d("period: %s, size: %d", periodByte, 1);

        long ts = now / 1000;
        byte[] walltimeLong = new byte[Long.SIZE / Byte.SIZE];

        ByteBuffer longBuf = ByteBuffer.wrap(walltimeLong);
        longBuf.putLong(ts);
        // putLong writes big-endian, so bytes 4..7 are the low 32 bits of the seconds; e.g. now =
        // 1,000,000 ms gives ts = 1000 and walltime 00 00 03 E8.
        final byte[] walltimeIntArray = Arrays.copyOfRange(walltimeLong, Integer.SIZE / Byte.SIZE, Long.SIZE / Byte.SIZE);
        final byte[] walltimeInt = new byte[Integer.SIZE / Byte.SIZE];
        ByteBuffer intBuf = ByteBuffer.wrap(walltimeInt);
        final byte[] walltime = intBuf.put(walltimeIntArray).array();
        Timber.d("walltime: %s, size: %d", new String(Hex.encodeHex(walltime)), Integer.SIZE / Byte.SIZE);

        // This is the XOR of the first public key byte and the salt, so anyone holding one of them
        // and the checksum can recover the other.
        final byte saltedChecksum = (byte) (publicKey[0] ^ saltByte);
        Timber.d("saltedChecksum: %s, size: %d", saltedChecksum, 1);

        // The 8-byte layout is version, period, 4-byte walltime, salt, checksum.
        ByteBuffer bb = ByteBuffer.wrap(new byte[8]);
        bb.put(versionByte);
        bb.put(periodByte);
        bb.put(walltime);
        bb.put(saltByte);
        bb.put(saltedChecksum);

        byte[] HKDFinfo = bb.array();
        Timber.d("info: %s, size: %d", new String(Hex.encodeHex(HKDFinfo)), HKDFinfo.length);
        return HKDFinfo;
    }

    static byte[] roamingKey(final byte[] publicKey, final byte[] HKDFinfo) {
        HKDF hkdf = HKDF.fromHmacSha256();

        byte[] HKDFSalt = null;
        try {
            // The HKDF salt is the SHA-256 of a fixed string, so it is the same 32 bytes on every
            // call; only the info varies.
            MessageDigest digest = MessageDigest.getInstance(HKDF_SALT_DIGEST);
            HKDFSalt = digest.digest(HKDF_SALT_DIGEST_INPUT.getBytes(StandardCharsets.UTF_8));

            Timber.d("HKDFSalt: %s, size: %d", new String(Hex.encodeHex(HKDFSalt)), HKDFSalt.length);
        } catch (NoSuchAlgorithmException e) {
            Timber.e(new Exception(e));
        }

        // Extract takes the public key as input keying material; expand then narrows the result to
        // ROAMING_KEY_LENGTH bytes bound to the info.
        byte[] pseudoRandomKey = hkdf.extract(HKDFSalt, publicKey);
        Timber.d("pseudoRandomKey: %s, size: %d", new String(Hex.encodeHex(pseudoRandomKey)), pseudoRandomKey.length);

        byte[] key = hkdf.expand(pseudoRandomKey, HKDFinfo, ROAMING_KEY_LENGTH);
        Timber.d("roamingKey: %s, size: %d", new String(Hex.encodeHex(key)), key.length);
        return key;
    }

    static byte[] totp(final byte[] hkdfPrk, final int id_period, final long now) {
        SecretKeySpec cryptoKey = new SecretKeySpec(hkdfPrk, TOTP_SECRET_KEY_SPEC_ALGO);
        long currentTime = now;
        long timeStepSize = 1000 * 30;
        // The window is 30 s × id_period; with 255 that is 7,650,000 ms, so now = 15,300,000 gives
        // counter 2.
        long counter = currentTime / (timeStepSize * id_period);

        Timber.d("counter: %d", counter);
        try {
            Mac mac = Mac.getInstance(TOTP_HMAC_ALGO);
            mac.init(cryptoKey);

            int macLength = mac.getMacLength();
            // buf is reused: its first 8 bytes hold the counter for update, then doFinal
            // overwrites it with the full MAC (32 bytes for HmacSHA256).
            byte[] buf = new byte[macLength];

            int i = 8;
            // Writes the counter big-endian into buf[0..7], with the lowest byte last.
            while (i-- > 0) {
                buf[i] = (byte) counter;
                counter >>>= Byte.SIZE;
            }
            mac.update(buf, 0, 8);
            mac.doFinal(buf, 0);
            // The low nibble of the last MAC byte gives an offset of 0..15, so offset + 12 stays
            // inside the 32-byte MAC; e.g. a last byte 0x2B gives offset 11 and bytes 11..22.
            int offset = buf[macLength - 1] & 0xF;

            Timber.d("offset: %d", offset);
            final byte[] totp = Arrays.copyOfRange(buf, offset, offset + 12);

            Timber.d("totp: %s, size: %d", new String(Hex.encodeHex(totp)), totp.length);

            return totp;
        } catch (NoSuchAlgorithmException | InvalidKeyException | ShortBufferException e) {
            Timber.e(new Exception(e));
        }
        // Any crypto failure returns null, which generateRoamingId turns into a null id.
        return null;
    }

    static String roamingId(final byte[] HKDFinfo, final byte[] TOTP) {
        // The buffer fits exactly 8 + 12 bytes, giving 40 characters once encoded; larger inputs
        // throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.wrap(new byte[ROAMING_ID_LENGTH]);
        bb.put(HKDFinfo);
        bb.put(TOTP);

        final byte[] tokenBytes = bb.array();
        final String token = new String(Hex.encodeHex(tokenBytes));
        Timber.d("roamingId: %s, size: %d", token, token.length());

        return token;
    }

    public static String sign(Grant grant, Capability capability, String nonce) {
        String privateKey = SharedPreferencesUtil.getPrivateKey(ProxySDK.getComponent().context());
        // Only null is checked here; the key text is decoded later, when signing.
        if (privateKey == null) {
            Timber.d("Private key is null, not signing token");
            return null;
        }

        Timber.d("Generating signed token");

        if (grant == null || grant.tok == null) {
            Timber.d("Missing grant token");
            return null;
        }

        byte[] capabilityType = null;
        if (capability == null || capability.type == null) {
            Timber.d("Missing capability type");
            return null;
        } else {
            // The type defaults to auto unlock; only a capability whose type equals Grant.UNLOCK
            // is treated as manual.
            capabilityType = Hex.decodeHex(TOKEN_TYPE_AUTO_UNLOCK.toCharArray());

            // if grant type is manual unlock
            if (Grant.UNLOCK.equals(capability.type)) {
                capabilityType = Hex.decodeHex(TOKEN_TYPE_MANUAL_UNLOCK.toCharArray());
            }
        }
        byte[] token = Hex.decodeHex(grant.tok.toCharArray());
        byte[] version = Hex.decodeHex(TOKEN_VERSION_1.toCharArray());

        // tokenVersion is the token bytes, one version byte 0x01 and one type byte.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[token.length + version.length + capabilityType.length]);
        buffer.put(token);
        buffer.put(version);
        buffer.put(capabilityType);

        byte[] tokenVersion = buffer.array();

        if (nonce == null) {
            Timber.d("Missing nonce");
            return null;
        }
        // The nonce must decode to at least 4 bytes; only its last 4 enter the message.
        byte[] nonceBytes = Hex.decodeHex(nonce.toCharArray());
        final byte[] nonce4b = Arrays.copyOfRange(nonceBytes, nonceBytes.length - 4, nonceBytes.length);

        ByteBuffer messageBuffer = ByteBuffer.wrap(new byte[tokenVersion.length + nonce4b.length]);
        messageBuffer.put(tokenVersion);
        messageBuffer.put(nonce4b);

        // e.g. tok "AABB", a manual unlock and nonce "00112233445566" give the message AA BB 01 01
        // 33 44 55 66.
        final byte[] message = messageBuffer.array();

        byte[] sigBuffer = new byte[64];
        int[] sigLen = new int[1];

        // The signature covers the nonce bytes too, but the returned token carries only
        // tokenVersion and the signature.
        int result = signDetached(sigBuffer, sigLen, message, Hex.decodeHex(privateKey.toCharArray()));
        if (result == 0) {
            // In the example, 4 + 64 = 68 bytes are returned as 136 characters.
            ByteBuffer signedTokenBuffer = ByteBuffer.wrap(new byte[tokenVersion.length + sigBuffer.length]);
            signedTokenBuffer.put(tokenVersion);
            signedTokenBuffer.put(sigBuffer);

            final byte[] signedToken = signedTokenBuffer.array();

            Timber.d("Generated signed token");
            return new String(Hex.encodeHex(signedToken));
        } else {
            Timber.d("Error generating signature");
            return null;
        }
    }

    /**
     * An Ed25519 key pair: the public key, and the secret key as seed followed by public key.
     * Returns 0 on success.
     */
    private static int generateKeypair(byte[] pk, byte[] sk) {
        byte[] seed = new byte[Ed25519.SECRET_KEY_SIZE];
        new SecureRandom().nextBytes(seed);
        Ed25519.generatePublicKey(seed, 0, pk, 0);
        // The seed‖pk layout matches signDetached, which reads the first 32 bytes as the secret
        // key.
        System.arraycopy(seed, 0, sk, 0, seed.length);
        System.arraycopy(pk, 0, sk, seed.length, pk.length);
        // Always returns 0; a failure would surface as an exception.
        return 0;
    }

    /** Signs the message with the seed at the start of the secret key; returns 0 on success. */
    private static int signDetached(byte[] sig, int[] sigLen, byte[] message, byte[] sk) {
        // Keys shorter than 32 bytes give -1, which sign turns into null.
        if (sk == null || sk.length < Ed25519.SECRET_KEY_SIZE) {
            return -1;
        }
        // sig must hold at least 64 bytes starting at offset 0.
        Ed25519.sign(sk, 0, message, 0, message.length, sig, 0);
        sigLen[0] = Ed25519.SIGNATURE_SIZE;
        return 0;
    }
}
