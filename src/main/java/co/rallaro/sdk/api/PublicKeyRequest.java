/*
 * Carries one public key string, which is final once constructed.
 */
package co.rallaro.sdk.api;

public class PublicKeyRequest {
    public final String publicKey;

    public PublicKeyRequest(String publicKey) {
        this.publicKey = publicKey;
    }
}
