package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeysCallback

/** What a migration run hands back: its plain outcome, or the callback that is to hear of it. */
interface MigrationResult

class BooleanMigrationResult(val succeeded: Boolean) : MigrationResult

class CallbackMigrationResult(val callback: MobileKeysCallback) : MigrationResult
