/*
 * Returns a UUID's 16 bytes, most significant long first, each long in big-endian order.
 */
package app.serialization

import java.nio.ByteBuffer
import java.util.UUID

val UUID.bytes: ByteArray
    get() {
        val byteBuffer = ByteBuffer.wrap(ByteArray(16))
        byteBuffer.putLong(mostSignificantBits)
        byteBuffer.putLong(leastSignificantBits)
        return byteBuffer.array()
    }
