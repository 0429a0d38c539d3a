/*
 * Each invoke fetches the registry anew from BleRegistryHolder.instance.
 */
package app.ble.gatt

object SingletonFactory : () -> ReaderRegistry {
    override fun invoke() = BleRegistryHolder.instance.getRegistry()
}
