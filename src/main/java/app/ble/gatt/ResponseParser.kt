package app.ble.gatt

import org.json.JSONArray
import org.json.JSONException

/** Reads the statistics server's list of the event names it wants: a JSON array of strings. */
object ResponseParser : (HttpResponse) -> Set<String>? {
    override fun invoke(response: HttpResponse): Set<String>? {
        if (response.status !in 200..299) return null
        val body = response.body ?: return null
        return try {
            val names = JSONArray(body)
            (0 until names.length()).mapTo(HashSet()) { names.getString(it) }
        } catch (e: JSONException) {
            null
        }
    }
}
