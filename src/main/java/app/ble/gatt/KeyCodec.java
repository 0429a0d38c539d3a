package app.ble.gatt;

/**
 * A store of the two key values that the key storage keeps (each as IV and MAC under one
 * encryption profile): it turns a stored value back into its bytes and seals bytes into a value.
 * PreferenceKeyStore moves the values from one store into another with it.
 */
public interface KeyCodec {
    /** The bytes of the first stored value. */
    byte[] encode(EncryptedValue value);

    /** The bytes of the second stored value. */
    byte[] wrap(EncryptedValue value);

    /** Seals the first value's bytes under the profile. */
    EncryptedValue seal(byte[] bytes, String profileId);

    /** Seals the second value's bytes under the profile. */
    EncryptedValue store(byte[] bytes, String profileId);

    /** Forgets what this store held. */
    void clear();
}
