/*
 * Error hierarchy for failures in the lock and key operations, where each subclass reports a fixed
 * code through stringValue. The base equals and hashCode compare only that code, so two errors of
 * the same subclass are equal whatever their message or cause. MobileCredentialNotFound instead
 * compares the credential id. Because it extends Error rather than Exception, it is unchecked, and
 * catch blocks for Exception do not catch it.
 */
package com.mellarel.security.mobileaccess;

public abstract class SaltoError extends Error implements StringValueConvertible {
    public static class CloudConnectionError extends SaltoError {
        public CloudConnectionError() {
            super();
        }

        public CloudConnectionError(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "cloudConnectionError";
        }
    }

    public static class MobileCredentialNotFound extends SaltoError {
        private final String mMobileCredentialId;

        /**
         * The credential must be non-null and have a non-null id, since the id is stored and used
         * by equals and hashCode.
         */
        public MobileCredentialNotFound(MobileCredential mobileCredential) {
            super("Mobile credential not found");
            mMobileCredentialId = mobileCredential.getId();
        }

        @Override
        public boolean equals(Object o) {
            // Two MobileCredentialNotFound errors are equal only when their credential ids match.
            // Any other object falls back to the base comparison of string codes.
            if (o instanceof MobileCredentialNotFound) {
                return mMobileCredentialId.equals(((MobileCredentialNotFound) o).mMobileCredentialId);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return mMobileCredentialId.hashCode();
        }

        @Override
        public String stringValue() {
            return "mobileCredentialNotFound";
        }


    }

    public static class DeserializationError extends SaltoError {
        public DeserializationError(String message) {
            super(message);
        }

        @Override
        public String stringValue() {
            return "deserializationError";
        }
    }

    public static class Unexpected extends SaltoError {
        public Unexpected(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "unexpected";
        }
    }

    public static class SaltoSdkSetupError extends SaltoError {
        public SaltoSdkSetupError(String message) {
            super(message);
        }

        @Override
        public String stringValue() {
            // This code and the one for SaltoSdkError begin with an uppercase letter, unlike the
            // other codes, so callers comparing strings must match them exactly.
            return "SaltoSdkSetupError";
        }
    }

    public static class SaltoSdkError extends SaltoError {
        public SaltoSdkError(Throwable originalError) {
            super(originalError);
        }

        public SaltoSdkError(String message) {
            super(message);
        }

        @Override
        public String stringValue() {
            return "SaltoSdkError";
        }
    }

    public static class AddKeyFailed extends SaltoError {
        public AddKeyFailed(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "addKeyFailed";
        }
    }

    public static class DeleteKeyFailed extends SaltoError {
        public DeleteKeyFailed(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "deleteKeyFailed";
        }
    }

    public static class GetKeysFailed extends SaltoError {
        public GetKeysFailed(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "getKeysFailed";
        }
    }

    public static class DecryptionError extends SaltoError {
        public DecryptionError(Throwable originalError) {
            super(originalError);
        }

        @Override
        public String stringValue() {
            return "decryptionError";
        }
    }


    @Override
    public boolean equals(Object o) {
        // Equality depends only on stringValue. For example, two Unexpected errors wrapping
        // different throwables are equal.
        if (!(o instanceof SaltoError)) {
            return false;
        } else {
            return this.stringValue().equals(((SaltoError) o).stringValue());
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same code that equals compares, so equal errors always produce equal hash
        // codes.
        return stringValue().hashCode();
    }

    public SaltoError() {
    }

    public SaltoError(String message) {
        super(message);
    }

    public SaltoError(Throwable originalError) {
        super(originalError);
    }
}
