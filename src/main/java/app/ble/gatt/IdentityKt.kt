package app.ble.gatt

import provider.ApiService
import provider.ElevatorCall

/** Formats [value] as unsigned hexadecimal, left-padded with zeros to eight digits. */
fun paddedHex(value: Int): String = (value.toLong() and 0xffffffffL).toString(16).padStart(8, '0')

fun <T> T.identityHex(): String = paddedHex(System.identityHashCode(this))

inline fun <reified T : Any> T.classRef(): ApiService = ElevatorCall.forClass(T::class.java)!!

/** Looks up by the simple class name followed by this instance's identity hash. */
inline fun <reified T : Any> T.describeRef(): ApiService =
    ElevatorCall.forName(T::class.java.simpleName + "" + identityHex())
