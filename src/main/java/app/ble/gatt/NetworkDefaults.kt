package app.ble.gatt

import com.assaabloy.mobilekeys.api.tsm.Environment

/** The server environments whose keys are pinned when no other is given; none is built in here. */
object NetworkDefaults {
    @JvmField
    val defaultEnvironments: List<Environment> = emptyList()
}
