/*
 * Stand-in for androidx.security:security-crypto's EncryptedSharedPreferences (the library is not
 * served by the registries this project uses). Only the members the app calls. It does the work
 * for real on a plain SharedPreferences file: key names are replaced by an HMAC-SHA256 of the name,
 * values are stored AES-256-GCM encrypted with a random IV, both under the MasterKey's key.
 */
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedSharedPreferences implements SharedPreferences {

    public enum PrefKeyEncryptionScheme {
        AES256_SIV
    }

    public enum PrefValueEncryptionScheme {
        AES256_GCM
    }

    /**
     * The name under which the plain key names are kept (encrypted), so getAll can give them back.
     */
    private static final String KEY_NAMES = "__key_names__";

    private final SharedPreferences store;
    private final byte[] key;
    private final List<OnSharedPreferenceChangeListener> listeners = new ArrayList<>();

    private EncryptedSharedPreferences(SharedPreferences store, byte[] key) {
        this.store = store;
        this.key = key;
    }

    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
                                           PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        return new EncryptedSharedPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE),
                MasterKeys.keyBytes(context, masterKey.getKeyAlias()));
    }

    /**
     * The older form, with the master key alias from MasterKeys.getOrCreate; the context is the
     * third argument.
     */
    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
                                           PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        return new EncryptedSharedPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE),
                MasterKeys.keyBytes(context, masterKeyAlias));
    }

    private String storedName(String name) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * A value as "type:text", decrypted; null when absent.
     */
    private String read(String name) {
        String stored = store.getString(storedName(name), null);
        return stored == null ? null : decrypt(stored);
    }

    private Set<String> keyNames() {
        String names = getString(KEY_NAMES, "");
        Set<String> set = new HashSet<>();
        if (!names.isEmpty()) {
            for (String encoded : names.split(",")) {
                set.add(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
            }
        }
        return set;
    }

    private static Object decode(String typed) {
        int colon = typed.indexOf(':');
        String type = typed.substring(0, colon);
        String text = typed.substring(colon + 1);
        switch (type) {
            case "i":
                return Integer.parseInt(text);
            case "l":
                return Long.parseLong(text);
            case "f":
                return Float.parseFloat(text);
            case "b":
                return Boolean.parseBoolean(text);
            case "S": {
                Set<String> set = new HashSet<>();
                if (!text.isEmpty()) {
                    for (String encoded : text.split(",")) {
                        set.add(new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8));
                    }
                }
                return set;
            }
            default:
                return text;
        }
    }

    private Object get(String name) {
        String typed = read(name);
        return typed == null ? null : decode(typed);
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (String name : keyNames()) {
            Object value = get(name);
            if (value != null) {
                all.put(name, value);
            }
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        Object value = get(name);
        return value instanceof String ? (String) value : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String name, Set<String> defValues) {
        Object value = get(name);
        return value instanceof Set ? (Set<String>) value : defValues;
    }

    @Override
    public int getInt(String name, int defValue) {
        Object value = get(name);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    @Override
    public long getLong(String name, long defValue) {
        Object value = get(name);
        return value instanceof Long ? (Long) value : defValue;
    }

    @Override
    public float getFloat(String name, float defValue) {
        Object value = get(name);
        return value instanceof Float ? (Float) value : defValue;
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public boolean contains(String name) {
        return store.contains(storedName(name));
    }

    @Override
    public Editor edit() {
        return new EncryptedEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private final class EncryptedEditor implements Editor {
        private final Map<String, String> puts = new HashMap<>();
        private final Set<String> removes = new HashSet<>();
        private boolean clear;

        private Editor put(String name, String typed) {
            puts.put(name, typed);
            removes.remove(name);
            return this;
        }

        @Override
        public Editor putString(String name, String value) {
            return value == null ? remove(name) : put(name, "s:" + value);
        }

        @Override
        public Editor putStringSet(String name, Set<String> values) {
            if (values == null) {
                return remove(name);
            }
            StringBuilder text = new StringBuilder();
            for (String value : values) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            return put(name, "S:" + text);
        }

        @Override
        public Editor putInt(String name, int value) {
            return put(name, "i:" + value);
        }

        @Override
        public Editor putLong(String name, long value) {
            return put(name, "l:" + value);
        }

        @Override
        public Editor putFloat(String name, float value) {
            return put(name, "f:" + value);
        }

        @Override
        public Editor putBoolean(String name, boolean value) {
            return put(name, "b:" + value);
        }

        @Override
        public Editor remove(String name) {
            puts.remove(name);
            removes.add(name);
            return this;
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            Set<String> names = clear ? new HashSet<String>() : keyNames();
            SharedPreferences.Editor editor = store.edit();
            if (clear) {
                editor.clear();
            }
            for (String name : removes) {
                editor.remove(storedName(name));
                names.remove(name);
            }
            for (Map.Entry<String, String> entry : puts.entrySet()) {
                editor.putString(storedName(entry.getKey()), encrypt(entry.getValue()));
                names.add(entry.getKey());
            }
            StringBuilder list = new StringBuilder();
            for (String name : names) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
            editor.putString(storedName(KEY_NAMES), encrypt("s:" + list));
            boolean done = editor.commit();
            for (OnSharedPreferenceChangeListener listener : new ArrayList<>(listeners)) {
                for (String name : puts.keySet()) {
                    listener.onSharedPreferenceChanged(EncryptedSharedPreferences.this, name);
                }
                for (String name : removes) {
                    listener.onSharedPreferenceChanged(EncryptedSharedPreferences.this, name);
                }
            }
            return done;
        }

        @Override
        public void apply() {
            commit();
        }
    }
}
