package app.ble.gatt

import java.lang.reflect.InvocationTargetException
import logging.ClassLogger
import logging.ClassLoggers
import text.Strings

/**
 * Caches the latest [CacheEntry] and applies incoming [Token]s to it while filtering events.
 */
class SessionCache(
    val timeoutMillis: Int = 5000
) : SessionFilter {

    val logger: ClassLogger = ClassLoggers.of(SessionCache::class.java)!!
    var cachedEntry: Pair<Long, CacheEntry>? = null

    override fun filterValid(iterable: Iterable<EventSource>): Iterable<EventSource> {
        return iterable.mapNotNull { candidate ->
            when (candidate) {
                is CacheEntry -> refreshSession(candidate)
                is Token -> renewToken(candidate)
                else -> candidate
            }
        }.let { sessions ->
            cachedEntry?.takeIf { it.isExpired() }?.let { (_, entry) ->
                cachedEntry = null
                sessions + entry
            } ?: sessions
        }
    }

    private fun refreshSession(sessionEntry: CacheEntry): CacheEntry? {
        val cachedEntrySessionId = cachedEntry?.second

        val stampMethod = Class.forName(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d2ef).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe5).toChar()
            )
        ).getMethod(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27aa).toChar(),
                (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fef).toChar()
            )
        )
        val stamp = try {
            stampMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as Long
        cachedEntry = stamp to sessionEntry

        // The previously cached entry is handed back in place of the new one.
        if (cachedEntrySessionId != null) {
            Strings.builder(
                u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                    "",
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f14).toChar(),
                    (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f2c).toChar(),
                    (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fe3).toChar()
                )
            )
                .append(DebugText.describe(cachedEntrySessionId))
                .append(
                    u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐѐ0450ѐ04500450(
                        "",
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d244).toChar(),
                        (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf27c4).toChar(),
                        (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28d).toChar()
                    )
                )
            return cachedEntrySessionId
        }

        return null
    }

    private fun renewToken(tokenEntry: Token): CacheEntry? {
        val cachedEntrySessionId = cachedEntry?.second

        if (cachedEntrySessionId != null) {
            cachedEntry = null
            return cachedEntrySessionId.copy(tokenBlob = tokenEntry.tokenBlob, albaKey = tokenEntry.albaKey)
        }

        DebugText.describe(tokenEntry)
        u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3acu3acu3b2u3acu3acu3ac.ЀЀ0400Ѐ0400Ѐ0400() xor 0x6e682fd4).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d289).toChar()
        )
        return null
    }

    /**
     * True when the stored stamp plus [timeoutMillis] lies behind the value returned by the looked-up static method.
     */
    private fun Pair<Long, EventSource>.isExpired(): Boolean {
        val stampMethod = Class.forName(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf276e).toChar(),
                (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d28a).toChar()
            )
        ).getMethod(
            u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf270b).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fca).toChar()
            )
        )
        val reference = try {
            stampMethod.invoke(null)
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        } as Long
        return reference > this.first + timeoutMillis
    }
}
