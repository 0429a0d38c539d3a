package app.ble.gatt

import com.assaabloy.mobilekeys.api.internal.util.ApiException

/** One step that moves stored data to its current form. */
interface Migration {
    enum class Result { Success, Skipped, Failure }

    @Throws(ApiException::class)
    fun runMigration(): Result
}
