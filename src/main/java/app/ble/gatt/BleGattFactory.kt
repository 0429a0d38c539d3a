/*
 * Builds the GATT callback for the running platform. On Lollipop or later it passes all four
 * arguments to GattCallbackAdapter. On older releases it never returns and always throws instead.
 */
package app.ble.gatt

import android.content.Context
import android.os.Build

import java.lang.reflect.Field
import java.util.NoSuchElementException

import java.util.concurrent.Executor
import strings.StringConcat

class BleGattFactory {
    companion object {
        @JvmStatic
        fun createGattCallback(
            context: Context,
            executor: Executor,
            transportConfig: BleTransportConfig,
            readerConfig: ReaderConfig
        ): ReaderEvent {
            // An SDK_INT at or above the Lollipop code takes this branch. Anything lower falls
            // through to the reflection and the throws below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return GattCallbackAdapter(context, executor, transportConfig, readerConfig)
            }
            // Older platforms are rejected, naming the version code of the running platform
            val fields: Array<Field> = Build.VERSION_CODES::class.java.fields
            for (field in fields) {
                // getInt(null) reads each static constant. The first field whose value equals
                // SDK_INT supplies the name added to the message, so only that first match is
                // reported.
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    throw IllegalStateException(
                        StringConcat.concat(
                            StringCipher.decode(
                                "",
                                (KeyMask.value() xor 0x13f10fd0).toChar(),
                                (KeyMask.value() xor 0x13f10fc6).toChar()
                            ),
                            field.name
                        )
                    )
                }
            }
            // This is reached only when no VERSION_CODES constant equals SDK_INT, so there is no
            // name to report.
            throw NoSuchElementException(
                StringCipher.decode(
                    "",
                    (KeySeed.value() xor 0x4199d261).toChar(),
                    (KeyShift.value() xor 0x26bf276d).toChar()
                )
            )
        }
    }
}
