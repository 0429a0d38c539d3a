package co.rallaro.sdk.di;

import co.rallaro.common.network.OauthTokenProvider;
import co.rallaro.common.network.UserAgentBuilder;
import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.util.OauthTokenProviderImpl;

/**
 * The network pieces that the SDK hands to its modules: its user agent and its OAuth tokens.
 */
public final class NetworkDependencies {
    private NetworkDependencies() {
    }

    public static UserAgentBuilder buildUserAgentBuilder() {
        return ProxySDK::getUserAgent;
    }

    public static OauthTokenProvider buildOauthTokenProvider() {
        return new OauthTokenProviderImpl();
    }
}
