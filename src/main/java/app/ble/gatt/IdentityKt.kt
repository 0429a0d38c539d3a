package app.ble.gatt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** Formats [value] as unsigned hexadecimal, left-padded with zeros to eight digits. */
fun paddedHex(value: Int): String = (value.toLong() and 0xffffffffL).toString(16).padStart(8, '0')

fun <T> T.identityHex(): String = paddedHex(System.identityHashCode(this))

inline fun <reified T : Any> T.classRef(): Logger = LoggerFactory.getLogger(T::class.java)!!

/** Looks up by the simple class name followed by this instance's identity hash. */
inline fun <reified T : Any> T.describeRef(): Logger =
    LoggerFactory.getLogger(T::class.java.simpleName + "" + identityHex())
