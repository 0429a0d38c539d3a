/*
 * Contract for creating Jackson CBOR generators over a byte buffer and decoding CBOR bytes into an
 * object of a given class.
 */
package serialization

import com.allegion.altranslation.utility.AlTranslationComponentException
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator
import java.io.ByteArrayOutputStream

interface CborCodec {
    fun createGenerator(out: ByteArrayOutputStream): CBORGenerator

    @Throws(AlTranslationComponentException::class)
    fun deserialize(byteArray: ByteArray, returnType: Class<*>): Any
}
