package app.ble.gatt

/** Runs the migrations that stand between the stored data and its current form. */
interface MigrationExecutor {
    fun execute(): MigrationResult
}
