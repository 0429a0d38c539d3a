/*
 * Sends HTTP requests through one OkHttp client built at construction, which is configured with
 * the given timeouts, redirect following, retry on connection failure, an in-memory cookie jar, an
 * optional restriction to one TLS connection spec and optional public key pins. The send,
 * sendWithoutBody and sendDeferred methods all end in execute with a fixed media type string.
 * Execute builds the request, adds headers, attaches a body when allowed, runs the call
 * synchronously and hands the response to parseResponse. Any failure along that path reaches the
 * caller as an HttpException.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.tsm.Environment
import okhttp3.ConnectionSpec
import org.slf4j.LoggerFactory
import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * HTTP client backed by OkHttp with optional public key pinning.
 *
 * When [pinning] is null no certificate pinner is installed. Unless
 * [enablePlainText] is set, connections are restricted to a single
 * connection spec.
 */
open class PinnedHttpClient @JvmOverloads constructor(
    pinning: List<Environment>? = null,
    connectTimeout: Int = DEFAULT_CONNECT_TIMEOUT_MS,
    readTimeout: Int = DEFAULT_READ_TIMEOUT_MS,
    writeTimeout: Int = DEFAULT_WRITE_TIMEOUT_MS,
    enablePlainText: Boolean = false,
) : ServerConfig {

    private val logger = LoggerFactory.getLogger(PinnedHttpClient::class.java)!!
    /**
     * Shared by every call through this client, so cookies set by one response are sent on later
     * requests to the same host.
     */
    private val cookieJar = InMemoryCookieJar()

    /**
     * Built once, so every request shares the same connection pool, cookies and settings.
     */
    private val httpClient: OkHttpClient = run {
        // Applied only when enablePlainText is false; the list then lacks
        // ConnectionSpec.CLEARTEXT, so OkHttp refuses plain http URLs.
        val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()
        val builder = OkHttpClient.Builder()
            .connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cookieJar(cookieJar)
            .apply { if (!enablePlainText) connectionSpecs(listOf(spec)) }
        // A null list installs no pinner, while an empty list builds a pinner with no pins, which
        // checks nothing.
        if (pinning != null) {
            val pinsBuilder = CertificatePinner.Builder()
            // Entries with the same host add alternative pins, and OkHttp accepts a certificate
            // chain matching any one of them.
            pinning.forEach { pinsBuilder.add(it.host(), it.publicKey()) }
            builder.certificatePinner(pinsBuilder.build())
        }
        builder.build()
    }

    /**
     * The body may be null, in which case no request body is attached.
     */
    public override fun send(
        url: String,
        body: String?,
        method: ServerConfig.HttpMethod,
    ): HttpResponse = execute(
        url,
        StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyB.key() xor 0x26bf27ce).toChar(),
            (CharKeyD.key() xor 0x13f10fca).toChar()
        ),
        body,
        method
    )

    /**
     * Passing a null body means no request body is sent, whatever the method.
     */
    public override fun sendWithoutBody(
        url: String,
        method: ServerConfig.HttpMethod,
    ): HttpResponse = execute(
        url,
        StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyA.key() xor 0x4199d275).toChar(),
            (CharKeyB.key() xor 0x26bf2765).toChar()
        ),
        null,
        method
    )

    public override fun execute(
        url: String,
        mediaType: String,
        body: String?,
        method: ServerConfig.HttpMethod,
    ): HttpResponse {
        method.name
        // Covers URL parsing, request building, network errors and the HttpException from
        // parseResponse, rethrowing each as an HttpException with the original as its cause.
        try {
            val parsedUrl = URL(url)
            // Both headers added here carry the mediaType value.
            val request = Request.Builder()
                .url(parsedUrl)
                .addHeader(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (CharKeyD.key() xor 0x13f10f57).toChar(),
                        (CharKeyC.key() xor 0x6e682f79).toChar(),
                        (CharKeyD.key() xor 0x13f10fcc).toChar()
                    ),
                    mediaType
                )
                .addHeader(
                    StringDecoder.decodeWithTwoKeys(
                        "",
                        (CharKeyA.key() xor 0x4199d2ea).toChar(),
                        (CharKeyD.key() xor 0x13f10fc9).toChar()
                    ),
                    mediaType
                )
                .apply {
                    // GET never carries a body. OkHttp rejects a null body for methods that
                    // require one, such as POST, and the catch below wraps that error.
                    val requestBody = if (method != ServerConfig.HttpMethod.GET && body != null) {
                        // A non-empty body sent with the one media type compared here uses
                        // MEDIA_TYPE; every other case parses mediaType, which yields a null
                        // content type if it cannot be parsed.
                        val contentType = if (
                            body.isEmpty() || mediaType != StringDecoder.decodeWithThreeKeys(
                                "",
                                (CharKeyB.key() xor 0x26bf2737).toChar(),
                                (CharKeyC.key() xor 0x6e682fce).toChar(),
                                (CharKeyA.key() xor 0x4199d28d).toChar()
                            )
                        )
                            mediaType.toMediaTypeOrNull()
                        else
                            MEDIA_TYPE
                        // With no charset in the content type, OkHttp encodes the string as UTF-8.
                        RequestBody.create(contentType, body)
                    } else {
                        null
                    }
                    this.method(method.name, requestBody)

                    // User info is the part before the at sign in the URL; for example, u:p
                    // encodes to dTpw, which is appended to a fixed prefix and sent as a header.
                    parsedUrl.userInfo?.let { userInfo ->
                        val encoded = Base64.encode(userInfo.toByteArray(defaultCharset))
                        val credentials = StringDecoder.decodeWithThreeKeys(
                            "",
                            (CharKeyB.key() xor 0x26bf273e).toChar(),
                            (CharKeyA.key() xor 0x4199d25e).toChar(),
                            (CharKeyD.key() xor 0x13f10fca).toChar()
                        ) + String(encoded, defaultCharset)
                        addHeader(
                            StringDecoder.decodeWithThreeKeys(
                                "",
                                (CharKeyA.key() xor 0x4199d271).toChar(),
                                (CharKeyD.key() xor 0x13f10f17).toChar(),
                                (CharKeyD.key() xor 0x13f10fcb).toChar()
                            ),
                            credentials
                        )
                    }
                }
                .build()

            // Blocks the calling thread until the response arrives.
            return httpClient.newCall(request).execute().let {
                parseResponse(it, parsedUrl)
            }
        } catch (e: Exception) {
            throw HttpException(e.message, e)
        }
    }

    /**
     * Nothing is sent until the returned function is invoked, and each invocation issues a new
     * request.
     */
    public override fun sendDeferred(
        url: String,
        method: ServerConfig.HttpMethod,
    ): () -> HttpResponse = {
        sendWithoutBody(url, method)
    }

    companion object {
        /**
         * Values are in milliseconds and are converted to Long for the builder.
         */
        const val DEFAULT_CONNECT_TIMEOUT_MS = 6000
        const val DEFAULT_READ_TIMEOUT_MS = 15000
        const val DEFAULT_WRITE_TIMEOUT_MS = 5000

        /**
         * JvmField exposes this value to Java as a static field without a getter.
         */
        @JvmField
        val PUBLIC_TEXT: String = StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyB.key() xor 0x26bf27e2).toChar(),
            (CharKeyB.key() xor 0x26bf27a7).toChar(),
            (CharKeyD.key() xor 0x13f10fcd).toChar()
        )

        /**
         * Resolved once when the class loads; Charset.forName throws if the name is unsupported.
         */
        private val defaultCharset = Charset.forName(
            StringDecoder.decodeWithThreeKeys(
                "",
                (CharKeyA.key() xor 0x4199d282).toChar(),
                (CharKeyC.key() xor 0x6e682f1c).toChar(),
                (CharKeyA.key() xor 0x4199d28e).toChar()
            )
        )
        /**
         * Nullable, because toMediaTypeOrNull returns null for a string it cannot parse.
         */
        private val MEDIA_TYPE = (
            StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyD.key() xor 0x13f10f09).toChar(),
                (CharKeyC.key() xor 0x6e682fe3).toChar()
            )
        ).toMediaTypeOrNull()
    }

    private fun parseResponse(response: Response, url: URL): HttpResponse {
        val status = response.code
        val body = response.body
        // The body is read fully here, before the status check, and OkHttp lets it be read only
        // once.
        val bodyText = body?.string()

        if (HttpResponse.shouldLogStatus(status)) {
            url.toString()
        }

        // A 503 becomes an exception, which execute wraps again, while every other status, 4xx and
        // 5xx included, is returned as an HttpResponse.
        if (status == 503) {
            throw HttpException(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (CharKeyB.key() xor 0x26bf2776).toChar(),
                    (CharKeyD.key() xor 0x13f10fcb).toChar()
                )
            )
        }

        return HttpResponse(status, bodyText)
    }
}
