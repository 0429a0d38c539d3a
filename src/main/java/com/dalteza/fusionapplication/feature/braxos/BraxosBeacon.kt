/*
 * Keeps one beacon's identity and a smoothed distance estimate. setMajorMinor derives zone and id
 * from the two advertised numbers. updateDistance sorts each raw reading into a proximity band,
 * counts consecutive out-of-band reads and updates an exponential moving average whose weight
 * depends on the band. isStale needs setLastSeen to have been given a non-null date first, or the
 * !! throws. Equality and hashing use only the derived id.
 */
package com.dalteza.fusionapplication.feature.braxos

import java.util.Date
import java.util.concurrent.TimeUnit

class BraxosBeacon {
    private var major: Int = 0
    private var minor: Int = 0
    var zone: Int = 0
    var id: Int = 0
    var rawDistance: Double = 0.0
    private var proximityBand: Int = 0
    private var lastSeen: Date? = null
    var smoothedDistance: Double = 0.0
    var outOfRangeCount: Int = 0
    var rssi: Int = 0
    var updatedAt: Date? = null
    private var label: String? = null
    private var timeoutSeconds = 5L
    private val fastSmoothingFactor = .6f   // Balance between fast/jittery and slow/less accurate
    private val mediumSmoothingFactor = .4f   // Balance between fast/jittery and slow/less accurate
    private val slowSmoothingFactor = .2f   // Balance between fast/jittery and slow/less accurate

    /**
     * Compares whole elapsed seconds, so a gap of 5.9 s with the default timeout of 5 is not
     * stale.
     */
    val isStale: Boolean
        get() = TimeUnit.MILLISECONDS.toSeconds(Date().time - lastSeen!!.time) > timeoutSeconds


    val isNearby: Boolean
        get() {
            return (proximityBand == 1 || proximityBand == 2 || proximityBand == 3)
        }

    // Convert Major and Minor to beacon zone and beacon ID
    fun setMajorMinor(major: Int, minor: Int) {
        this.major = major
        this.minor = minor
        // Packs major into the upper 16 bits. For example, major 0x4001 and minor 0x0002 give
        // 0x40010002, so zone = 1 (the bits above 30) and id = 0x00010002 = 65538 (the low 30
        // bits).
        val combinedValue = major.toLong() shl 16 or minor.toLong()
        zone = (combinedValue shr 30).toInt()
        id = (combinedValue and 0x3fffffff).toInt()
    }

    val isMajorMinorZero: Boolean
        get() = (major == 0) and (minor == 0)

    fun setLabel(labelId: String) {
        label = labelId
    }

    fun setTimeoutSeconds(seconds: Long) {
        timeoutSeconds = seconds
    }

    fun setLastSeen(lastSeen: Date?) {
        this.lastSeen = lastSeen
    }

    fun updateDistance(distance: Double) {
        rawDistance = distance

        // Determine proximity band   m
        if (distance > 0 && distance < 0.5) {
            proximityBand = 1
        } else if (distance >= 0.5 && distance < 5.0) {
            proximityBand = 2
        } else if (distance >= 5.0 && distance < 20.0) {
            proximityBand = 3
        } else {
            proximityBand = 0
        }


        // Count how many reads we chuck out (registered out of band)
        if (!this.isNearby) {
            outOfRangeCount++
        }
        // reset
        if (isNearby) {
            outOfRangeCount = 0
        }

        // Closer bands use heavier weights and react faster. For example, smoothed 10 and raw 3 in
        // band 2 give 0.4*3 + 0.6*10 = 7.2.
        if (outOfRangeCount == 0) {
            // For stabilized beacon
            if (proximityBand == 1) smoothedDistance =
                (fastSmoothingFactor * rawDistance) + (1 - fastSmoothingFactor) * smoothedDistance
            else if (proximityBand == 2)  // Tune these values..
                smoothedDistance =
                    (mediumSmoothingFactor * rawDistance) + (1 - mediumSmoothingFactor) * smoothedDistance
            else if (proximityBand == 3) smoothedDistance =
                (slowSmoothingFactor * rawDistance) + (1 - slowSmoothingFactor) * smoothedDistance
        } else if (outOfRangeCount > 1) {
            // Where we get a bad reading..
            smoothedDistance =
                (slowSmoothingFactor * 100.0) + (1 - slowSmoothingFactor) * smoothedDistance
        }
    }

    /**
     * Only id is compared, so two instances with the same derived id are equal in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as BraxosBeacon
        return id == that.id
    }

    override fun hashCode(): Int {
        return id
    }
}
