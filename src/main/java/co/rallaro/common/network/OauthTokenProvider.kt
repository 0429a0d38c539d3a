package co.rallaro.common.network

/** Hands the current OAuth access token to the network layer and renews it on a 401. */
interface OauthTokenProvider {
    fun getCurrentAccessToken(): String?

    /** Returns true when new tokens were stored. */
    fun refreshTokens(): Boolean
}
