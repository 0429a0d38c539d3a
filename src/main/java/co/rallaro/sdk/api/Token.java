/*
 * Holds an immutable OAuth token response. Its expiry is stored as an absolute Date computed from
 * a seconds-from-now value.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.Json;

import java.util.Date;

/**
 * OAuth response
 */
public class Token {

    @Json(name = "access_token")
    public final String accessToken;

    @Json(name = "token_type")
    public final String tokenType;

    @Json(name = "refresh_token")
    public final String refreshToken;

    /**
     * Read as seconds relative to now by the relative timestamp adapter, so 3600 becomes now plus
     * 3,600,000 ms.
     */
    @Json(name = "expires_in")
    @JsonSecondsFromNow
    public final Date expiresAt;

    public final User user;

    public Token(String refreshToken, String accessToken, String tokenType, Date expiresAt, User user) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresAt = expiresAt;
        this.user = user;
    }

    /**
     * Takes the lifetime in seconds: 60 gives an expiry 60,000 ms after construction.
     */
    public Token(String refreshToken,
                 String accessToken,
                 String tokenType,
                 long expires,
                 User user) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresAt = new Date(System.currentTimeMillis() + expires * 1000);
        this.user = user;
    }
}
