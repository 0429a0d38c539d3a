package app.ble.gatt

class FunctionRunnable(private val function: () -> Any?) : Runnable {
    override fun run() {
        function()
    }
}
