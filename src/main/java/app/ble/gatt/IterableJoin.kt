package app.ble.gatt

/**
 * Joins [iterable] using the receiver as separator.
 */
@JvmOverloads
fun <T> CharSequence.joinWith(
    iterable: Iterable<T>,
    transform: (T) -> String = { it.toString() }
): String = iterable.joinToString(this, transform = transform)
