package app.ble.gatt

import android.app.Activity
import android.content.Context
import android.os.Bundle
import java.lang.reflect.InvocationTargetException

class KeysActivity(private val context: Context) : KeysHost,
    Activity() {

    override fun getApplicationContext(): Context {
        return context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initialize() {
        val app = applicationContext.applicationContext
        try {
            // Resolves a static method by reflection and calls it with the application context
            Class.forName(StringDecoder.decodePair(
                "", (0x6e682fde xor Extract1.mask()).toChar(),
                (0x6e682fef xor Extract1.mask()).toChar()
            ))
                .getMethod(
                    StringDecoder.decodePair(
                        "", (0x4199d2ae xor Extract0.mask()).toChar(),
                        (0x4199d289 xor Extract0.mask()).toChar()
                    ),
                    Class.forName(
                        StringDecoder.decodePair(
                            "", (0x26bf278a xor Extract12.mask()).toChar(),
                            (0x4199d28d xor Extract0.mask()).toChar()
                        )
                    )
                )
                .invoke(
                    null, app
                )
        } catch (e: InvocationTargetException) {
            throw e.cause!!
        }
    }
}
