package app.ble.gatt

/** Bytes encrypted under the key stored as [alias], with the IV they were encrypted with. */
class EncryptedData(val bytes: ByteArray, val iv: ByteArray, val alias: String)
