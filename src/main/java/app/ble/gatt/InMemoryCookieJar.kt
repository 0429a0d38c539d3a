package app.ble.gatt

import ds.i_2
import ds.n_2
import okhttp3.Cookie

/** Keeps cookies in memory; each response replaces the list stored for its URL key. */
internal class InMemoryCookieJar : i_2 {
    private val cookies: MutableMap<String, List<Cookie>> = HashMap()

    override fun loadForRequest(url: n_2): List<Cookie> {
        return cookies[url.i()] ?: ArrayList()
    }

    override fun saveFromResponse(url: n_2, cookies: List<Cookie>) {
        this.cookies[url.i()] = cookies
    }
}
