/*
 * Reads stored values from SharedPreferences, encodes them with one KeyCodec, seals the encoded
 * bytes with a second KeyCodec under the stored profile id, and stages the resulting IV, MAC and
 * profile id back into the preferences. A second IV and MAC pair goes through the same steps only
 * when its IV is stored. Each preference key name is built at run time by StringDecoder from
 * masked characters. The static counters are touched only by the guards and change nothing that is
 * read or written.
 */
package app.ble.gatt;

import android.content.SharedPreferences;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceKeyStore {

    // Check counters, only read and written by the guards in this class.
    public static int seed = 59;
    public static int modulus = 2;
    public static int increment = 1;
    public static int expected;

    static {
        // (1 + 59) * 59 = 3540 and 3540 % 2 = 0, which equals expected's default 0, so the branch
        // is skipped. This block does not use LOG, which is assigned after it.
        final int initial = seed;
        if ((increment + initial) * initial % defaultModulus() != expected) {
            seed = 8;
            expected = 33;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(PreferenceKeyStore.class);

    private PreferenceKeyStore() {
    }

    public static int altSeed() {
        return 19;
    }

    public static int defaultModulus() {
        return 2;
    }

    /**
     * Returns what commit returns. A missing preference value comes back as null and is passed on
     * unchanged.
     */
    public static boolean saveEncryptedKeys(KeyCodec keyCodec, KeyCodec keyStoreHelper, SharedPreferences preferences) {
        Objects.requireNonNull(keyCodec);
        Objects.requireNonNull(keyStoreHelper);
        String encryptionProfileId = preferences.getString(StringDecoder.decodePair("",
                (char) (CharKeyDelta.value() ^ 0x13f10fef),
                (char) (CharKeyGamma.value() ^ 0x6e682fe5)), null);
        String encryptionIV = preferences.getString(StringDecoder.decodeTriple("",
                (char) (CharKeyGamma.value() ^ 0x6e682f4e),
                (char) (CharKeyGamma.value() ^ 0x6e682fbc),
                (char) (CharKeyGamma.value() ^ 0x6e682fe3)), null);
        String encryptionMac = preferences.getString(StringDecoder.decodeTriple("",
                (char) (CharKeyDelta.value() ^ 0x13f10fc0),
                (char) (CharKeyBeta.value() ^ 0x26bf2739),
                (char) (CharKeyBeta.value() ^ 0x26bf2763)), null);
        // Both kind slots are FIRST, and the profile id read above is reused for sealing.
        EncryptedValue encryptedKey1 = new EncryptedValue(encryptionIV, EncryptedValue.Kind.FIRST, encryptionMac, EncryptedValue.Kind.FIRST, encryptionProfileId);
        byte[] wireKey1 = keyCodec.encode(encryptedKey1);
        EncryptedValue encryptedWireKey1 = keyStoreHelper.seal(wireKey1, encryptionProfileId);
        SharedPreferences.Editor editor = preferences.edit();
        String firstIv = encryptedWireKey1.ivFor(EncryptedValue.Kind.FIRST);
        int keyMask = CharKeyAlpha.value();
        int current = seed;
        // This guard compares with 0 rather than expected; 59 * 60 = 3540 is even, so the branch
        // is skipped.
        if (current * (increment + current) % modulus != 0) {
            seed = altSeed();
            increment = 65;
        }
        // Puts only stage values in the editor. The reads further down still see what was stored
        // before this call.
        editor.putString(StringDecoder.decodePair("", (char) (keyMask ^ 0x4199d297),
                (char) (CharKeyBeta.value() ^ 0x26bf2761)), firstIv);
        String firstMac = encryptedWireKey1.macFor(EncryptedValue.Kind.FIRST);
        editor.putString(StringDecoder.decodePair("",
                (char) (CharKeyAlpha.value() ^ 0x4199d263),
                (char) (CharKeyDelta.value() ^ 0x13f10fc7)), firstMac);
        String profileId = encryptedWireKey1.profileId();
        editor.putString(StringDecoder.decodePair("",
                (char) (CharKeyGamma.value() ^ 0x6e682f0e),
                (char) (CharKeyBeta.value() ^ 0x26bf2767)), profileId);
        String encryptionIV2 = preferences.getString(StringDecoder.decodePair("",
                (char) (CharKeyAlpha.value() ^ 0x4199d25e),
                (char) (CharKeyAlpha.value() ^ 0x4199d28d)), null);
        // With no stored second IV, only the first pair is rewritten; the second MAC may still be
        // null.
        if (encryptionIV2 != null) {
            String encryptionMac2 = preferences.getString(StringDecoder.decodePair("",
                    (char) (CharKeyDelta.value() ^ 0x13f10ff5),
                    (char) (CharKeyBeta.value() ^ 0x26bf2763)), null);
            EncryptedValue encryptedKey2 = new EncryptedValue(encryptionIV2, EncryptedValue.Kind.SECOND, encryptionMac2, EncryptedValue.Kind.SECOND, encryptionProfileId);
            // This path uses wrap and store and reads iv and mac without a Kind, unlike the first.
            byte[] wireKey2 = keyCodec.wrap(encryptedKey2);
            EncryptedValue encryptedWireKey2 = keyStoreHelper.store(wireKey2, encryptionProfileId);
            String secondIv = encryptedWireKey2.iv();
            editor.putString(StringDecoder.decodeTriple("",
                    (char) (CharKeyAlpha.value() ^ 0x4199d27a),
                    (char) (CharKeyDelta.value() ^ 0x13f10f19),
                    (char) (CharKeyDelta.value() ^ 0x13f10fcb)), secondIv);
            String secondMac = encryptedWireKey2.mac();
            editor.putString(StringDecoder.decodeTriple("",
                    (char) (CharKeyDelta.value() ^ 0x13f10f18),
                    (char) (CharKeyDelta.value() ^ 0x13f10fff),
                    (char) (CharKeyAlpha.value() ^ 0x4199d28d)), secondMac);
        }
        boolean saved = editor.commit();
        // clear runs whatever commit returned, but an exception from any earlier call skips it.
        keyCodec.clear();
        return saved;
    }
}
