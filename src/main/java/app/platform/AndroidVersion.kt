/*
 * Compares the running device's SDK_INT with fixed Android API levels; each check is true on that
 * release and on every later one.
 */
package app.platform

import android.os.Build

/**
 * Helper functions to check the device version.
 */
object AndroidVersion {

    fun isJellyBeanMr2OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    fun isOreoOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun isQOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }
}
