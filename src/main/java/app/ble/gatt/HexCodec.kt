/*
 * Hex string conversions for byte arrays, plus 16-byte UUID encoding.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.nio.ByteBuffer
import java.util.UUID

fun ByteArray.toHex(): String = HexUtils.toHex(this)

fun String.bytes(): ByteArray = HexUtils.toBytes(this)

/**
 * Big-endian: the most significant half fills bytes 0–7.
 */
fun UUID.toBytes(): ByteArray = ByteBuffer.wrap(ByteArray(16))
    .putLong(mostSignificantBits)
    .putLong(leastSignificantBits)
    .array()
