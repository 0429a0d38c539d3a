/*
 * Provides a device check as a Function0 that returns Boolean. Below Android N it returns true
 * when the manufacturer or brand matches a runtime-decoded string, ignoring case; from N onward it
 * always returns false.
 */
package app.ble.gatt

import android.os.Build

import kotlin.jvm.functions.Function0

class RootDetector : Function0<Boolean> {
    override fun invoke(): Boolean = isRootedDevice()

    fun isRootedDevice(): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            listOf(Build.MANUFACTURER, Build.BRAND).any { value ->
                val hint = StringDecoder.decodeWithTwoKeys(
                    "",
                    (ThirdKeySeed.value() xor 0x13f10fd2).toChar(),
                    (FirstKeySeed.value() xor 0x26bf2761).toChar(),
                )
                value.equals(hint, ignoreCase = true)
            }
        } else {
            false
        }

    companion object {
        @JvmField
        val INSTANCE = RootDetector()
    }
}
