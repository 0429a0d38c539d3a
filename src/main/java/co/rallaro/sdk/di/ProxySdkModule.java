/*
 * Supplies the OAuth token provider and user agent builder, delegating each to a
 * NetworkDependencies builder method.
 */
package co.rallaro.sdk.di;

import co.rallaro.common.network.OauthTokenProvider;
import co.rallaro.common.network.UserAgentBuilder;

public class ProxySdkModule {

    OauthTokenProvider provideOauthTokenProvider() {
        return NetworkDependencies.buildOauthTokenProvider();
    }

    UserAgentBuilder provideUserAgentBuilder() {
        return NetworkDependencies.buildUserAgentBuilder();
    }
}
