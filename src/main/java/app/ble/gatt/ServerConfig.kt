package app.ble.gatt

/** Sends the SDK's requests to its servers. */
interface ServerConfig {
    enum class HttpMethod { GET, POST, PUT, DELETE }

    fun send(url: String, body: String?, method: HttpMethod): HttpResponse2

    fun sendWithoutBody(url: String, method: HttpMethod): HttpResponse2

    fun execute(url: String, mediaType: String, body: String?, method: HttpMethod): HttpResponse2

    fun sendDeferred(url: String, method: HttpMethod): () -> HttpResponse2
}
