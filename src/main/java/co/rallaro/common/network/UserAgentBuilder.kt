package co.rallaro.common.network

/** Builds the User-Agent header value that the SDK's requests carry. */
fun interface UserAgentBuilder {
    fun build(): String
}
