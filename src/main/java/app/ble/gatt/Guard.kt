/*
 * Declares an annotation carrying one string; SOURCE retention drops it before bytecode, so
 * reflection never sees it.
 */
package app.ble.gatt

@Retention(AnnotationRetention.SOURCE)
public annotation class Guard(
    val value: String,
)
