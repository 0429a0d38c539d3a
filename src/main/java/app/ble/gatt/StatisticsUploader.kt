/*
 * Builds an event filter and starts an upload request as soon as it is constructed. The filter
 * comes from a stored set of event names in preferences, or from the names of every
 * EventSource.EventType when none is stored. `init` then runs a GET on the executor against
 * `baseUrl`, passing the response to ResponseParser and EventsCleaner. `filter` returns an event
 * only when its type's name is in that set, and null otherwise.
 */
package app.ble.gatt

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build

import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter

import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executor

import org.slf4j.LoggerFactory

class StatisticsUploader(
    context: Context,
    source: String,
    private val preferences: SharedPreferences,
    private val config: ServerConfig,
    private val baseUrl: String? = buildUrl(DeviceIdProvider.serverUrl(context), source),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : EventFilter {
    /**
     * Assigned in init before sendEvents runs, so the filter exists before any upload starts.
     */
    internal var eventFilter: ValidEventFilter

    /**
     * Supplies preferences from AppInfoSource and a PinnedHttpClient as the server config.
     */
    constructor(context: Context, source: String) : this(
        context,
        source,
        AppInfoSource.getPreferences(context),
        PinnedHttpClient()
    )

    private fun executeTask(task: AsyncTask<Void, Void, *>) {
        task.executeOnExecutor(executor)
    }

    private fun sendEvents() {
        baseUrl?.let {
            executeTask(
                HttpTaskFactory.createTask(
                    config.sendDeferred(it, ServerConfig.HttpMethod.GET),
                    ResponseParser,
                    EventsCleaner(this)
                )
            )
        }
    }

    /**
     * The HashSet keeps one entry when two event types report the same name.
     */
    private fun buildEventNames(): Set<String> {
        val events = HashSet<String>()
        val types = EventSource.EventType.values()
        for (type in types) {
            events.add(type.eventName())
        }
        return events
    }

    /**
     * A stored set replaces the full default rather than merging with it.
     */
    init {
        eventFilter = ValidEventFilter(
            preferences.getStringSet(
                StringDecoder.decodeWithThreeKeys("", (CipherKey13f1.value() xor 0x13f10f2e).toChar(), (CipherKey4199.value() xor 0x4199d217).toChar(), (CipherKey4199.value() xor 0x4199d28e).toChar()),
                buildEventNames()
            )!!
        )
        sendEvents()
    }

    override fun filter(event: EventSource): EventSource? {
        // For example, if the stored set lacks an event type's name, events of that type are
        // dropped as null.
        return if (!eventFilter.getEvents().contains(event.eventType().eventName())) null else event
    }

    companion object {
        private val logger = LoggerFactory.getLogger(StatisticsUploader::class.java)
        private val UNUSED_ENCODED_TEXT = StringDecoder.decodeWithThreeKeys("", (CipherKey6e68.value() xor 0x6e682ff8).toChar(), (CipherKey13f1.value() xor 0x13f10f7d).toChar(), (CipherKey26bf.value() xor 0x26bf2764).toChar())
        private val UNUSED_ENCODED_SHORT_TEXT = StringDecoder.decodeWithTwoKeys("", (CipherKey13f1.value() xor 0x13f10f23).toChar(), (CipherKey13f1.value() xor 0x13f10fce).toChar())

        /**
         * Produces a path of a prefix, then manufacturer/model/release, then a second segment, the
         * source and a trailing '/', such as Acme/X1/13 for those device values.
         */
        private fun buildUserAgent(source: String): String {
            return StringBuilder().append(
                StringDecoder.decodeWithThreeKeys("", (CipherKey26bf.value() xor 0x26bf270d).toChar(), (CipherKey4199.value() xor 0x4199d22f).toChar(), (CipherKey6e68.value() xor 0x6e682fe5).toChar())
            ).append(Build.MANUFACTURER).append('/').append(Build.MODEL).append('/').append(Build.VERSION.RELEASE)
                .append(StringDecoder.decodeWithTwoKeys("", (CipherKey4199.value() xor 0x4199d2ef).toChar(), (CipherKey6e68.value() xor 0x6e682fe1).toChar())).append(source).append('/')
                .toString()
        }

        // Appends the device path to the given URL; null when the URL can't be parsed.
        private fun buildUrl(source: String, developerString: String): String? {
            val userAgent = buildUserAgent(developerString)
            return try {
                val url = URL(source)
                // Only protocol, host, port and the extended path are kept, so any query is
                // dropped. The multi-argument URI constructor percent-encodes illegal characters,
                // turning a space in the model into %20.
                URI(url.protocol, null, url.host, url.port, url.path + userAgent, null, null).toURL().toExternalForm()
            } catch (e: MalformedURLException) {
                logger
                null
            } catch (e2: URISyntaxException) {
                logger
                null
            }
        }
    }
}
