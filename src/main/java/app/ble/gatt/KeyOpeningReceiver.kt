package app.ble.gatt

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import jx.b_2
import jx.c_2

class KeyOpeningReceiver : OpeningCallbacks {
    private val queueLazy = lazy { KeyDataHandler(loadMobileKeys()) }
    val logger: b_2 = c_2.i(KeyOpeningReceiver::class.java)
    private val timeExtraKey = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
        "",
        (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f4f).toChar(),
        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d286).toChar()
    )
    private val idExtraKey = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
        "",
        (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f9c).toChar(),
        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar()
    )
    private var lastEventTime = 0L
    private var lastEventDate = ""

    override fun onStarted(source: String) {
        recordEvent(lastEventTime, source, lastEventDate)
    }

    override fun onStartedWithIntent(source: String, event: Intent) {
        val timestamp = System.currentTimeMillis()
        lastEventTime = timestamp
        event.putExtra(timeExtraKey, timestamp)
        
        val format = SimpleDateFormat(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27ef).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2781).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2766).toChar()
            )
        )
        val dateStr = format.format(Date())
        lastEventDate = dateStr
        event.putExtra(idExtraKey, dateStr)
        
        recordEvent(lastEventTime, source, lastEventDate)
    }

    override fun onOpeningIntent(source: String, event: Intent?) {
        val stat = if (event != null) {
            val dateStr = event.getStringExtra(idExtraKey)
            if (dateStr != null) {
                val timestamp = event.getLongExtra(timeExtraKey, 0L)
                recordEvent(timestamp, source, dateStr)
                return
            }
            event.getLongExtra(timeExtraKey, 0L)
        } else {
            lastEventTime
        }
        
        recordEvent(stat, source, lastEventDate)
    }

    private fun recordEvent(since: Long, source: String, identifier: String) {
        val timeDiff = System.currentTimeMillis() - since
        val openingEvent = OpeningEvent(identifier, source, timeDiff)
        
        // Message text is built here but its result is not used
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
            "",
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcf).toChar(),
            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682f9a).toChar(),
            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe4).toChar()
        )
        openingEvent.toString()
        
        getOpeningQueue().addEvent(openingEvent)
    }

    private fun getOpeningQueue(): KeyDataHandler {
        return queueLazy.value
    }

    private fun loadMobileKeys(): MobileKeysHandle? {
        return MobileKeysApi.getInstance().mobileKeys as? MobileKeysHandle
    }
}
