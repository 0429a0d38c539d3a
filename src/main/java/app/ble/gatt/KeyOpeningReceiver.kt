/*
 * Turns opening callbacks into OpeningEvent records, each holding an identifier, the source and
 * the time elapsed since a start stamp. onStartedWithIntent records the current time and a
 * formatted date in fields and as intent extras, and onOpeningIntent reads them back from the
 * intent when it can. Every path ends in recordEvent, which adds the event to a KeyDataHandler
 * created lazily from the MobileKeysApi instance.
 */
package app.ble.gatt

import android.content.Intent
import com.assaabloy.mobilekeys.api.MobileKeysApi
import java.text.SimpleDateFormat
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class KeyOpeningReceiver : OpeningCallbacks {
    /**
     * The handler, and the API lookup it needs, are created only when the first event is recorded.
     */
    private val queueLazy = lazy { KeyDataHandler(loadMobileKeys()) }
    val logger: Logger = LoggerFactory.getLogger(KeyOpeningReceiver::class.java)
    private val timeExtraKey = StringDecoder.decodeWithTwoKeys(
        "",
        (CharKeyC.key() xor 0x6e682f4f).toChar(),
        (CharKeyA.key() xor 0x4199d286).toChar()
    )
    private val idExtraKey = StringDecoder.decodeWithTwoKeys(
        "",
        (CharKeyD.key() xor 0x13f10f9c).toChar(),
        (CharKeyA.key() xor 0x4199d28a).toChar()
    )
    /**
     * This stays 0 until onStartedWithIntent runs, so an earlier event reports the whole epoch
     * time as its elapsed time.
     */
    private var lastEventTime = 0L
    private var lastEventDate = ""

    override fun onStarted(source: String) {
        recordEvent(lastEventTime, source, lastEventDate)
    }

    override fun onStartedWithIntent(source: String, event: Intent) {
        val timestamp = System.currentTimeMillis()
        lastEventTime = timestamp
        event.putExtra(timeExtraKey, timestamp)
        
        // A new formatter is built on each call, from a pattern string derived from three
        // key-derived characters.
        val format = SimpleDateFormat(
            StringDecoder.decodeWithThreeKeys(
                "",
                (CharKeyB.key() xor 0x26bf27ef).toChar(),
                (CharKeyB.key() xor 0x26bf2781).toChar(),
                (CharKeyB.key() xor 0x26bf2766).toChar()
            )
        )
        val dateStr = format.format(Date())
        lastEventDate = dateStr
        event.putExtra(idExtraKey, dateStr)
        
        recordEvent(lastEventTime, source, lastEventDate)
    }

    /**
     * There are three cases. An intent with the date extra uses its own time and date. An intent
     * without it uses its time extra (0 if missing) with the stored date. A null intent uses the
     * stored time and date.
     */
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
        // The elapsed time is the current time minus since; a stamp taken 1500 ms earlier gives
        // 1500.
        val timeDiff = System.currentTimeMillis() - since
        val openingEvent = OpeningEvent(identifier, source, timeDiff)
        
        // Message text is built here but its result is not used
        StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyD.key() xor 0x13f10fcf).toChar(),
            (CharKeyC.key() xor 0x6e682f9a).toChar(),
            (CharKeyC.key() xor 0x6e682fe4).toChar()
        )
        openingEvent.toString()
        
        getOpeningQueue().addEvent(openingEvent)
    }

    private fun getOpeningQueue(): KeyDataHandler {
        return queueLazy.value
    }

    /**
     * The safe cast returns null instead of throwing when the mobile keys object is not a
     * MobileKeysHandle.
     */
    private fun loadMobileKeys(): MobileKeysHandle? {
        return MobileKeysApi.getInstance().mobileKeys as? MobileKeysHandle
    }
}
