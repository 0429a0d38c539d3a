/*
 * Supplies access tokens to the network layer from the token the SDK's OAuth resolver loads, and
 * refreshes them through ProxySDK. Every call reloads the token, so nothing is cached here.
 */
package co.rallaro.sdk.util;

import co.rallaro.common.network.OauthTokenProvider;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.api.http.OAuthException;

public class OauthTokenProviderImpl implements OauthTokenProvider {

    @Override
    public String getCurrentAccessToken() {
        Token token = this.loadToken();
        return token != null ? token.accessToken : null;
    }

    private String getRefreshToken() {
        Token token = this.loadToken();
        return token != null ? token.refreshToken : null;
    }

    /**
     * Returns null when the component or its resolver is absent, which makes both token getters
     * return null.
     */
    private Token loadToken() {
        if (ProxySDK.getComponent() != null &&
                ProxySDK.getComponent().oAuthResolver() != null) {
            return ProxySDK.getComponent().oAuthResolver().loadToken();
        }
        return null;
    }

    /**
     * Returns true only when ProxySDK.refreshToken returns a token, and an OAuthException gives
     * false. A null refresh token is passed on unchanged.
     */
    @Override
    public boolean refreshTokens() {
        String refreshToken = this.getRefreshToken();
        try {
            Token token = ProxySDK.refreshToken(refreshToken);
            return token != null;
        } catch(OAuthException e) {
            // do nothing, just return false to stop processing
        }
        return false;
    }
}
