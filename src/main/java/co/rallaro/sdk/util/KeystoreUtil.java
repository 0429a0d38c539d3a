package co.rallaro.sdk.util;

import android.content.Context;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.JsonKeysetReader;
import com.google.crypto.tink.JsonKeysetWriter;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AesGcmKeyManager;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;


import timber.log.Timber;

public class KeystoreUtil {
    private static final String PREF_FILE_NAME = "proxy_keystore_pref";
    private static final String TINK_KEYSET_NAME = "proxy_keyset";
    private static final String KEYSET_FILE_NAME = "main_keyset.json";
    private static final String MASTER_KEY_URI = "android-keystore://proxy_keystore_master_key";

    private static final Charset STRING_CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * aead stays null if construction throws, because the exception is only logged.
     */
    public Aead aead;

    public KeystoreUtil(Context context) {
        try {
              AeadConfig.register();
            // The keyset file on disk is preferred. A new keyset is generated and written only
            // when reading that file fails.
            KeysetHandle keysetHandle = getKeySetHandle(context);
            if (keysetHandle != null) {
                Timber.i("getKeySetHandle=" + keysetHandle.getKeysetInfo());
                aead = keysetHandle.getPrimitive(Aead.class);
            } else {
                Timber.i("generateKeySetHandle");
                keysetHandle = generateKeySetHandle(context);
                aead = keysetHandle.getPrimitive(Aead.class);
            }


        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
    }

    /**
     * @param c context
     * @return keysetHandle is a handle to the main keyset of this app. null if
     * there is a error reading the main keyset.
     */
    private KeysetHandle getKeySetHandle(Context c) {
        // Any read failure, not just a missing file, returns null. The constructor then writes a
        // new keyset over the file, and values sealed with the old keyset stop decrypting.
        KeysetHandle keysetHandle = null;
        try {
            File keysetFile = new File(FileUtil.getKeysetDir(c), KEYSET_FILE_NAME);
            keysetHandle = CleartextKeysetHandle.read(JsonKeysetReader.withFile(keysetFile));
        } catch (Exception e) {
            Timber.w("getKeySetHandle does not exist.");
        }
        return keysetHandle;
    }

    /**
     * generate keyset handle for encrypting data, output keyset file to KEYSET_FILE_NAME.
     * keyset is encrypted with MASTER_KEY_URI in android key store.
     *
     * @param c context
     * @return keysetHandle of the keyset.
     */
    private KeysetHandle generateKeySetHandle(Context c) throws IOException, GeneralSecurityException {
        // generate key set.
        KeyTemplate keyTemplate = AesGcmKeyManager.aes256GcmTemplate();
        KeysetHandle keysetHandle = new AndroidKeysetManager.Builder().withSharedPref(c, TINK_KEYSET_NAME, PREF_FILE_NAME).withKeyTemplate(keyTemplate).withMasterKeyUri(MASTER_KEY_URI).build().getKeysetHandle();
        Timber.d("generateKeySetHandle created handle=" + keysetHandle);

        // write cleartext keyset to file.
        CleartextKeysetHandle.write(keysetHandle, JsonKeysetWriter.withFile(new File(FileUtil.getKeysetDir(c), KEYSET_FILE_NAME)));
        return keysetHandle;
    }


    public String decryptString(String sealed, String fileName) {
        if (sealed == null || fileName == null || aead == null) {
            return null;
        }
        // ISO-8859-1 maps every byte 0..255 to one char and back, so ciphertext survives the
        // String round trip. Clear text is sealed as UTF-8, so every character reads back (ASCII,
        // such as the stored hex keys, has the same bytes in both).
        byte[] sealedarray = STRING_CHARSET.encode(sealed).array();
        // fileName is passed as the associated data, so a value must be decrypted with the same
        // fileName it was encrypted with.
        byte[] aad = STRING_CHARSET.encode(fileName).array();
        try {
            byte[] result = aead.decrypt(sealedarray, aad);
            return new String(result, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            Timber.d(new Exception(e) + " cannot decrypt extra" + fileName + " data=" + sealed);
            return null;
        }
    }

    public String encryptString(String cleardata, String fileName) {
        if (cleardata == null || fileName == null || aead == null) {
            return null;
        }
        byte[] clear = cleardata.getBytes(StandardCharsets.UTF_8);
        byte[] aad = STRING_CHARSET.encode(fileName).array();
        try {
            byte[] result = aead.encrypt(clear, aad);
            return new String(result, STRING_CHARSET);
        } catch (GeneralSecurityException e) {
            Timber.d(new Exception(e) + " cannot encrypt extra" + fileName);
            return null;
        }
    }


}
