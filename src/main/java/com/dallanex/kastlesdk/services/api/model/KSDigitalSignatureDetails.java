package com.dallanex.kastlesdk.services.api.model;

/**
 * The nonce and the signature over it that signed requests send as headers.
 */
public class KSDigitalSignatureDetails {
    private String nonce;
    private String digitalSignature;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getDigitalSignature() {
        return digitalSignature;
    }

    public void setDigitalSignature(String digitalSignature) {
        this.digitalSignature = digitalSignature;
    }
}
