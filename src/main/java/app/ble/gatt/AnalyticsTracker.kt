/*
 * Keeps Mixpanel super properties in step with the app's key-data events and routes status events
 * through a chain of filters. Construction builds an event dispatcher from the concatenated config
 * parts, opens a Mixpanel instance, reads the debuggable flag, and then runs trackInit to register
 * the starting super properties. trackEvent and trackError only register a property map built from
 * the event name. trackError also asks the dispatcher whether the status should be recorded, and
 * if so wraps it in a StatusEvent and passes it through every SessionFilter to a TrackerCallback.
 * trackEventType is the only path here that sends an actual Mixpanel track call.
 */
package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.LoggerFactory

class AnalyticsTracker(
    context: Context,
    private val appConfig: AppConfig,
    private val settings: TrackerSettings,
    private val token: String,
    private val eventParams: EventParameters,
    private val plugins: List<SessionFilter>
) : KeyDataHandler {
    /**
     * The dispatcher is read only in trackError, where shouldRecord decides whether an error
     * status turns into a StatusEvent.
     */
    private val dispatcher = EventDispatcher(
        buildToken(appConfig),
        AppInfoSource.fromContext(context)
    )
    private val mixpanel = createMixpanel(context)
    private val isDebuggable: Boolean = checkDebuggable(context)
    private val apiService = LoggerFactory.getLogger(AnalyticsTracker::class.java)!!

    /**
     * Kotlin runs property initializers and init blocks in source order, so mixpanel and
     * isDebuggable are already set when trackInit runs. Moving this block above those fields would
     * leave them uninitialized during trackInit.
     */
    init {
        trackInit()
    }

    private fun createMixpanel(context: Context): MixpanelAPI {
        return MixpanelAPI.getInstance(
            context,
            StringDecoder.decodeA(
                "", (StringKeyAlpha.value() xor 0x4199d28b).toChar(),
                (StringKeyGamma.value() xor 0x6e682fce).toChar(), (StringKeyDelta.value() xor 0x13f10fc8).toChar()
            ),
            false
        )
    }

    /**
     * The four parts are joined with no separator, so "a", "b", "c", "d" gives "abcd". The same
     * string goes to the dispatcher and into trackInit's map.
     */
    private fun buildToken(appConfig: AppConfig): String {
        return "${appConfig.part1()}${appConfig.part2()}${appConfig.part3()}${appConfig.part4()}"
    }

    /**
     * The name entry is added only for a non-null name, while the second key is always set to an
     * empty string. A null name gives one entry and "x" gives two. Both callers pass a non-null
     * String, so in practice they always get two entries.
     */
    private fun buildEventMap(eventName: String?): Map<String, Any> =
        buildMap {
            eventName?.let {
                put(
                    StringDecoder.decodeA(
                        "", (StringKeyGamma.value() xor 0x6e682fc8).toChar(),
                        (StringKeyGamma.value() xor 0x6e682f7e).toChar(), (StringKeyBeta.value() xor 0x26bf2761).toChar()
                    ), it
                )
            }
            put(
                StringDecoder.decodeB(
                    "", (StringKeyBeta.value() xor 0x26bf2707).toChar(),
                    (StringKeyDelta.value() xor 0x13f10fc7).toChar()
                ), ""
            )
        }

    // 2 is ApplicationInfo.FLAG_DEBUGGABLE
    private fun checkDebuggable(context: Context): Boolean {
        // Bit 2 is tested with hasFlag. For example, flags 3 (binary 11) gives true and flags 1
        // gives false.
        return hasFlag(context.applicationInfo.flags, 2)
    }

    /**
     * Six entries are registered: the constructor token, the fourth config part, the joined token,
     * the enabled setting, the constant false from defaultFlag, and the debuggable flag.
     */
    override fun trackInit() {
        val map = mutableMapOf<String, Any>(
            StringDecoder.decodeA(
                "", (StringKeyDelta.value() xor 0x13f10f4c).toChar(),
                (StringKeyDelta.value() xor 0x13f10f40).toChar(), (StringKeyDelta.value() xor 0x13f10fc9).toChar()
            ) to token,
            StringDecoder.decodeB(
                "", (StringKeyGamma.value() xor 0x6e682f62).toChar(),
                (StringKeyGamma.value() xor 0x6e682fe1).toChar()
            ) to appConfig.part4(),
            StringDecoder.decodeA(
                "", (StringKeyAlpha.value() xor 0x4199d2bc).toChar(),
                (StringKeyGamma.value() xor 0x6e682f3b).toChar(), (StringKeyGamma.value() xor 0x6e682fe4).toChar()
            ) to buildToken(appConfig),
            StringDecoder.decodeA(
                "", (StringKeyGamma.value() xor 0x6e682fc4).toChar(),
                (StringKeyDelta.value() xor 0x13f10fd4).toChar(), (StringKeyGamma.value() xor 0x6e682fe5).toChar()
            ) to appConfig.enabled(),
            StringDecoder.decodeA(
                "", (StringKeyGamma.value() xor 0x6e682fdb).toChar(),
                (StringKeyDelta.value() xor 0x13f10f24).toChar(), (StringKeyAlpha.value() xor 0x4199d28d).toChar()
            ) to Companion.defaultFlag(),
            StringDecoder.decodeB(
                "", (StringKeyGamma.value() xor 0x6e682f04).toChar(),
                (StringKeyGamma.value() xor 0x6e682fee).toChar()
            ) to isDebuggable
        )

        // The assignment inside let evaluates to Unit, which is non-null, so the elvis branch runs
        // only when customEventValue() or its Short conversion is null. In that case the matching
        // super property is unregistered instead of being set.
        eventParams.customEventValue()?.toShort()?.let {
            map[StringDecoder.decodeB(
                "", (StringKeyDelta.value() xor 0x13f10fa5).toChar(),
                (StringKeyBeta.value() xor 0x26bf2760).toChar()
            )] = it
        } ?: mixpanel.unregisterSuperProperty(
            StringDecoder.decodeA(
                "", (StringKeyDelta.value() xor 0x13f10fc9).toChar(),
                (StringKeyGamma.value() xor 0x6e682f5e).toChar(), (StringKeyDelta.value() xor 0x13f10fcb).toChar()
            )
        )

        // Registering merges these entries into the existing super properties. Keys from earlier
        // calls stay until they are unregistered.
        mixpanel.registerSuperPropertiesMap(map)
    }

    override fun trackEvent(eventName: String) {
        // No event is sent here. The name becomes a super property that Mixpanel attaches to later
        // tracked events.
        mixpanel.registerSuperPropertiesMap(buildEventMap(eventName))
    }

    /**
     * This returns true if any bit of flag is set in flags, not only when every bit is set.
     */
    fun hasFlag(flags: Int, flag: Int): Boolean {
        return (flags and flag) != 0
    }

    override fun trackError(eventName: String, errorStatus: Int) {
        val eventMap = buildEventMap(eventName)
        // The property map is registered before the dispatcher check, so the name is stored even
        // when the status is not recorded.
        mixpanel.registerSuperPropertiesMap(eventMap)

        if (dispatcher.shouldRecord(errorStatus)) {
            trackEventSource(StatusEvent(errorStatus))
        }
    }

    override fun trackEventType(eventType: EventSource.EventType) {
        mixpanel.track(eventType.key())
    }

    override fun trackEventSource(eventSource: EventSource) {
        // TrackerCallback(this) is passed where an (EventSource) -> Unit is expected, so it
        // receives each event that survives the filters.
        dispatchToPlugins(eventSource, TrackerCallback(this))
    }

    // Each plugin transforms the events in turn before the handler receives them.
    private fun dispatchToPlugins(
        eventSource: EventSource,
        handler: (EventSource) -> Unit
    ) {
        // The fold starts from a one-element iterable, and each plugin's filterValid output
        // becomes the next plugin's input. With no plugins the original event reaches the handler
        // unchanged. If any plugin returns nothing, the handler is never called.
        val pipeline = plugins.fold(eventSource.asSingletonIterable()) { events, plugin ->
            plugin.filterValid(events)
        }

        for (event in pipeline) {
            handler(event)
        }
    }

    companion object {
        private val str1 = StringDecoder.decodeA(
            "", (StringKeyAlpha.value() xor 0x4199d2ab).toChar(),
            (StringKeyAlpha.value() xor 0x4199d21c).toChar(), (StringKeyBeta.value() xor 0x26bf2766).toChar()
        )
        private val str2 = StringDecoder.decodeA(
            "", (StringKeyAlpha.value() xor 0x4199d214).toChar(),
            (StringKeyGamma.value() xor 0x6e682f37).toChar(), (StringKeyGamma.value() xor 0x6e682fe7).toChar()
        )
        private val str3 = StringDecoder.decodeB(
            "", (StringKeyAlpha.value() xor 0x4199d274).toChar(),
            (StringKeyBeta.value() xor 0x26bf276c).toChar()
        )
        private val str4 = StringDecoder.decodeB(
            "", (StringKeyGamma.value() xor 0x6e682fa4).toChar(),
            (StringKeyAlpha.value() xor 0x4199d286).toChar()
        )
        private val str5 = StringDecoder.decodeB(
            "", (StringKeyDelta.value() xor 0x13f10fd9).toChar(),
            (StringKeyBeta.value() xor 0x26bf2760).toChar()
        )
        private val str6 = StringDecoder.decodeA(
            "", (StringKeyAlpha.value() xor 0x4199d25c).toChar(),
            (StringKeyBeta.value() xor 0x26bf2716).toChar(), (StringKeyGamma.value() xor 0x6e682fe4).toChar()
        )
        private val str7 = StringDecoder.decodeB(
            "", (StringKeyAlpha.value() xor 0x4199d2eb).toChar(),
            (StringKeyGamma.value() xor 0x6e682fee).toChar()
        )
        private val str8 = StringDecoder.decodeA(
            "", (StringKeyAlpha.value() xor 0x4199d262).toChar(),
            (StringKeyBeta.value() xor 0x26bf2737).toChar(), (StringKeyGamma.value() xor 0x6e682fe1).toChar()
        )
        private val str9 = StringDecoder.decodeA(
            "", (StringKeyAlpha.value() xor 0x4199d2d4).toChar(),
            (StringKeyGamma.value() xor 0x6e682f14).toChar(), (StringKeyAlpha.value() xor 0x4199d28f).toChar()
        )
        private val str10 = StringDecoder.decodeB(
            "", (StringKeyDelta.value() xor 0x13f10fc4).toChar(),
            (StringKeyGamma.value() xor 0x6e682fe4).toChar()
        )
        private val str11 = StringDecoder.decodeA(
            "", (StringKeyGamma.value() xor 0x6e682f12).toChar(),
            (StringKeyDelta.value() xor 0x13f10f53).toChar(), (StringKeyGamma.value() xor 0x6e682fe1).toChar()
        )
        private val str12 = StringDecoder.decodeB(
            "", (StringKeyAlpha.value() xor 0x4199d2a7).toChar(),
            (StringKeyAlpha.value() xor 0x4199d28d).toChar()
        )

        /**
         * This always returns false and is used only as one value in trackInit's map.
         */
        private fun defaultFlag(): Boolean = false
    }
}
