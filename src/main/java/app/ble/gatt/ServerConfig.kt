/*
 * Four ways to issue an HTTP request with a given method: with an optional body, without a body,
 * with an explicit media type, or as a function that yields the response.
 */
package app.ble.gatt

/** Sends the SDK's requests to its servers. */
interface ServerConfig {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    fun send(url: String, body: String?, method: HttpMethod): HttpResponse

    fun sendWithoutBody(url: String, method: HttpMethod): HttpResponse

    fun execute(url: String, mediaType: String, body: String?, method: HttpMethod): HttpResponse

    fun sendDeferred(url: String, method: HttpMethod): () -> HttpResponse
}
