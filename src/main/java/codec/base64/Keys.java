package codec.base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Keys {
    /**
     * Copies the encoded key material into a new AES key.
     */
    public static SecretKey copyAesKey(SecretKey key) {
        // Null passes through. Otherwise the encoded bytes are labelled AES whatever the source
        // key's algorithm.
        return key == null ? null : new SecretKeySpec(key.getEncoded(), "AES");
    }
}
