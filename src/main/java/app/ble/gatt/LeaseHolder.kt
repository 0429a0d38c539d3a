/*
 * Keeps a single-owner lease with a cool-down. tryAcquire grants the lease only when nobody holds
 * it and the clock has reached notBefore. releaseAfter clears the owner and moves notBefore
 * forward by a delay. Owners are compared by identity, so only the same instance can release.
 * isHeldBy reads owner without the lock, unlike the synchronized methods.
 */
package app.ble.gatt

class LeaseHolder @JvmOverloads constructor(private val clock: Clock = MonotonicClock()) {

    private var owner: Any? = null
    private var acquiredAt: Long = 0
    private var notBefore: Long = 0

    @Synchronized
    fun tryAcquire(owner: Any): Boolean {
        val now = clock.now()
        // For example, a release at 1000 with a delay of 500 sets notBefore to 1500, so an acquire
        // at 1200 is refused even though there is no owner.
        if (this.owner != null || now < notBefore) {
            assertWithinWindow(now)
            return false
        }
        this.owner = owner
        this.acquiredAt = now
        return true
    }

    fun isHeldBy(owner: Any): Boolean {
        return this.owner === owner
    }

    @Synchronized
    fun releaseAfter(owner: Any, delayMillis: Long = 0): Boolean {
        if (this.owner !== owner) {
            return false
        }
        this.notBefore = clock.now() + delayMillis
        this.owner = null
        return true
    }

    fun release(owner: Any): Boolean {
        return releaseAfter(owner)
    }

    // Throws if the current owner has held the lease for more than 20 s.
    private fun assertWithinWindow(now: Long) {
        // This passes while the cool-down is still running. Otherwise it passes only up to
        // acquiredAt + 20000. For example, with acquiredAt 1000, a refused acquire at 21001 throws
        // IllegalStateException.
        check(now < this.notBefore || now <= this.acquiredAt + 20000) {
            StringDecoder.decodeTwoKeys("", (CharKeyA.key() xor 0x4199d2a2).toChar(), (CharKeyC.key() xor 0x6e682fef).toChar()) + now +
                StringDecoder.decodeTwoKeys("", (CharKeyA.key() xor 0x4199d291).toChar(), (CharKeyA.key() xor 0x4199d28c).toChar()) + this.acquiredAt +
                StringDecoder.decodeTwoKeys("", (CharKeyC.key() xor 0x6e682f12).toChar(), (CharKeyA.key() xor 0x4199d28f).toChar()) + this.notBefore +
                StringDecoder.decodeThreeKeys("", (CharKeyC.key() xor 0x6e682f7a).toChar(), (CharKeyC.key() xor 0x6e682fc1).toChar(), (CharKeyA.key() xor 0x4199d28a).toChar()) + this.owner
        }
    }
}
