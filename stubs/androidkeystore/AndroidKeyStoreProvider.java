// Stand-in for the device's "AndroidKeyStore" security provider, which Robolectric does not
// offer: an in-memory key store of the process, with the key generators that put keys into it
// (the AES-GCM master keys of androidx.security-crypto / Tink, used with Cipher "AES/GCM/NoPadding",
// and the FIDO authenticators' EC keys). A host (a test, or the launcher that runs the app under
// Robolectric) calls install() once.
package androidkeystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /**
     * Entries live only in this process's memory and are gone when it ends, unlike the device's
     * Android key store, which keeps keys across restarts.
     */
    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", StoreSpi.class.getName());
        put("KeyPairGenerator.EC", EcPairGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaPairGenerator.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once per process. */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    private static final class Entry {
        final Key key;
        final Certificate certificate;
        final Date created = new Date();

        Entry(Key key, Certificate certificate) {
            this.key = key;
            this.certificate = certificate;
        }
    }

    /** The certificate a generated key pair is stored with: it carries the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey mPublicKey;

        KeyCertificate(PublicKey publicKey) {
            super("X.509");
            mPublicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return mPublicKey.getEncoded();
        }

        /**
         * Accepts any key without checking a signature, unlike the X.509 certificate contract,
         * where verify throws when the signature does not hold.
         */
        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "KeyCertificate(" + mPublicKey.getAlgorithm() + ")";
        }

        @Override
        public PublicKey getPublicKey() {
            return mPublicKey;
        }
    }

    public static final class StoreSpi extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.key;
        }

        /** Device keys need no password: the entry is handed out as it is. */
        @Override
        public java.security.KeyStore.Entry engineGetEntry(String alias, java.security.KeyStore.ProtectionParameter protection) {
            Entry entry = ENTRIES.get(alias);
            if (entry == null) {
                return null;
            }
            if (entry.key instanceof java.security.PrivateKey) {
                return new java.security.KeyStore.PrivateKeyEntry((java.security.PrivateKey) entry.key, new Certificate[]{entry.certificate});
            }
            if (entry.key instanceof SecretKey) {
                return new java.security.KeyStore.SecretKeyEntry((SecretKey) entry.key);
            }
            return new java.security.KeyStore.TrustedCertificateEntry(entry.certificate);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null || entry.certificate == null ? null : new Certificate[]{entry.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Entry(key, chain == null || chain.length == 0 ? null : chain[0]));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Entry(null, cert));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new java.util.ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null && entry.key != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry != null && entry.key == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (ENTRIES) {
                for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                    if (cert.equals(e.getValue().certificate)) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        /**
         * Does nothing here, whereas Android's key store refuses to be written to a stream and
         * throws.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Ignores the stream, whereas Android's key store accepts only a null stream and rejects
         * any other.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Generates a pair with the platform's provider and keeps it under the spec's alias. */
    abstract static class PairGenerator extends KeyPairGeneratorSpi {
        private final String mAlgorithm;
        private String mAlias;
        private int mKeySize;

        PairGenerator(String algorithm) {
            mAlgorithm = algorithm;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            mKeySize = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                mAlias = ((KeyGenParameterSpec) params).getKeystoreAlias();
                mKeySize = ((KeyGenParameterSpec) params).getKeySize();
            } else if (params instanceof KeyPairGeneratorSpec) {
                mAlias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
                mKeySize = ((KeyPairGeneratorSpec) params).getKeySize();
            } else {
                throw new InvalidAlgorithmParameterException("Needs a KeyGenParameterSpec or KeyPairGeneratorSpec");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (mAlias == null) {
                throw new IllegalStateException("Not initialised with an alias");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(mAlgorithm);
                if ("EC".equals(mAlgorithm)) {
                    // Only 384 gives secp384r1; every other size, including 224 and 521, which
                    // Android's key store accepts as such, gives secp256r1.
                    generator.initialize(new ECGenParameterSpec(mKeySize == 384 ? "secp384r1" : "secp256r1"));
                } else {
                    generator.initialize(mKeySize > 0 ? mKeySize : 2048);
                }
                // The pair comes from the platform's software provider, so its private key's
                // getEncoded gives the key bytes, whereas Android key store keys are not
                // exportable and give null.
                KeyPair pair = generator.generateKeyPair();
                ENTRIES.put(mAlias, new Entry(pair.getPrivate(), new KeyCertificate(pair.getPublic())));
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class EcPairGenerator extends PairGenerator {
        public EcPairGenerator() {
            super("EC");
        }
    }

    public static final class RsaPairGenerator extends PairGenerator {
        public RsaPairGenerator() {
            super("RSA");
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String mAlias;
        private int mKeySize = 256;

        /**
         * Initialising without a spec is accepted here, and the key is then generated but stored
         * under no alias; Android's key store generator throws unless given a KeyGenParameterSpec.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Needs a KeyGenParameterSpec");
            }
            mAlias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            if (((KeyGenParameterSpec) params).getKeySize() > 0) {
                mKeySize = ((KeyGenParameterSpec) params).getKeySize();
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            mKeySize = keysize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // A software key from the JDK's own provider, whose bytes can be read, unlike a
                // key held by Android's key store.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(mKeySize);
                SecretKey key = generator.generateKey();
                if (mAlias != null) {
                    ENTRIES.put(mAlias, new Entry(key, null));
                }
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
