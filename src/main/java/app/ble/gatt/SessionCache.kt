/*
 * Filters events while holding at most one CacheEntry, paired with a Long stamp from a static
 * method invoked by reflection. Each incoming CacheEntry replaces the held one, and the previously
 * held entry is emitted in its place. A Token merges its blob and key into the held entry, emits
 * the result and clears the hold. Other events pass through unchanged. Because cachedEntry changes
 * during the pass, event order decides the output.
 */
package app.ble.gatt

import java.lang.reflect.InvocationTargetException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Caches the latest [CacheEntry] and applies incoming [Token]s to it while filtering events.
 */
class SessionCache(
    val timeoutMillis: Int = 5000
) : SessionFilter {

    val logger: Logger = LoggerFactory.getLogger(SessionCache::class.java)!!
    /**
     * first is the stamp taken when the entry was stored; null means nothing is held.
     */
    var cachedEntry: Pair<Long, CacheEntry>? = null

    override fun filterValid(iterable: Iterable<EventSource>): Iterable<EventSource> {
        // Events whose helper returns null are dropped. Example: with nothing held, [A, B] (both
        // CacheEntry) gives [A], and B stays held.
        return iterable.mapNotNull { candidate ->
            when (candidate) {
                is CacheEntry -> refreshSession(candidate)
                is Token -> renewToken(candidate)
                else -> candidate
            }
        }.let { sessions ->
            cachedEntry?.takeIf { it.isExpired() }?.let { (_, entry) ->
                cachedEntry = null
                // An expired entry is appended after all mapped events and the hold is cleared.
                sessions + entry
            } ?: sessions
        }
    }

    private fun refreshSession(sessionEntry: CacheEntry): CacheEntry? {
        val cachedEntrySessionId = cachedEntry?.second

        val stampMethod = Class.forName(
            StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyA.key() xor 0x4199d2ef).toChar(),
                (CharKeyC.key() xor 0x6e682fe5).toChar()
            )
        ).getMethod(
            StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyB.key() xor 0x26bf27aa).toChar(),
                (CharKeyC.key() xor 0x6e682fef).toChar()
            )
        )
        // The wrapped exception is rethrown so the invoked method's own failure propagates. A
        // result that is not a Long fails the cast.
        val stamp = try {
            stampMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as Long
        cachedEntry = stamp to sessionEntry

        // The previously cached entry is handed back in place of the new one.
        if (cachedEntrySessionId != null) {
            StringBuilder(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (CharKeyD.key() xor 0x13f10f14).toChar(),
                    (CharKeyD.key() xor 0x13f10f2c).toChar(),
                    (CharKeyC.key() xor 0x6e682fe3).toChar()
                )
            )
                .append(cachedEntrySessionId.toString())
                .append(
                    StringDecoder.decodeWithThreeKeys(
                        "",
                        (CharKeyA.key() xor 0x4199d244).toChar(),
                        (CharKeyB.key() xor 0x26bf27c4).toChar(),
                        (CharKeyA.key() xor 0x4199d28d).toChar()
                    )
                )
            // The new entry stays held until a later CacheEntry, Token or expiry releases it.
            return cachedEntrySessionId
        }

        return null
    }

    private fun renewToken(tokenEntry: Token): CacheEntry? {
        val cachedEntrySessionId = cachedEntry?.second

        if (cachedEntrySessionId != null) {
            // Clearing the hold means a second Token with nothing held is dropped.
            cachedEntry = null
            // copy keeps every other field of the held entry.
            return cachedEntrySessionId.copy(tokenBlob = tokenEntry.tokenBlob, albaKey = tokenEntry.albaKey)
        }

        tokenEntry.toString()
        StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyC.key() xor 0x6e682fd4).toChar(),
            (CharKeyA.key() xor 0x4199d289).toChar()
        )
        return null
    }

    /**
     * True when the stored stamp plus [timeoutMillis] lies behind the value returned by the looked-up static method.
     */
    private fun Pair<Long, EventSource>.isExpired(): Boolean {
        val stampMethod = Class.forName(
            StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyB.key() xor 0x26bf276e).toChar(),
                (CharKeyA.key() xor 0x4199d28a).toChar()
            )
        ).getMethod(
            StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyB.key() xor 0x26bf270b).toChar(),
                (CharKeyD.key() xor 0x13f10fca).toChar()
            )
        )
        val reference = try {
            stampMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as Long
        // The comparison is strict. With stamp 1000 and timeout 5000, a reference of 6000 is not
        // expired, but 6001 is.
        return reference > this.first + timeoutMillis
    }
}
