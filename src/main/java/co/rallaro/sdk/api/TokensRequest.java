/*
 * Carries one cursor string, fixed at construction.
 */
package co.rallaro.sdk.api;

public class TokensRequest {
    public final String cursor;

    public TokensRequest(String cursor) {
        this.cursor = cursor;
    }
}
