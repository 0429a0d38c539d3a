package app.ble.gatt

import com.assaabloy.mobilekeys.api.tsm.SetupAkeKey

/**
 * Prepares the setup key and hands it to the key registry.
 */
fun initialize(
  key: SetupAkeKey
) {
  key.ЂЂЂЂ04020402Ђ()
  val keyType: KeyTypes.Kind = KeyTypes.Kind.value
  KeyRegistry.register(key)
}
