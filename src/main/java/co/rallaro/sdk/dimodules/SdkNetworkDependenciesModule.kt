/*
 * Holds a UserAgentBuilder and an OauthTokenProvider given at construction. Its provide methods
 * return those same instances, so every caller of this module shares them.
 */
package co.rallaro.sdk.dimodules

import co.rallaro.common.network.OauthTokenProvider
import co.rallaro.common.network.UserAgentBuilder

class SdkNetworkDependenciesModule(
    private val userAgentBuilder: UserAgentBuilder,
    private val oauthTokenProvider: OauthTokenProvider
) {
    fun provideUserAgentBuilder(): UserAgentBuilder {
        return userAgentBuilder
    }

    fun provideOauthTokenProvider(): OauthTokenProvider {
        return oauthTokenProvider
    }
}
