/*
 * Holds a public key, a legacyTokens flag and a cursor; they start as null, false and null.
 */
package co.rallaro.sdk.api;

public class PreFetchRequestBody {
    public String publicKey;
    public boolean legacyTokens;
    public String cursor;
}
