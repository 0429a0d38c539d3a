package app.ble.gatt

/** The host app's configuration of the SDK: the four parts of its application id, and whether tracking is on. */
interface AppConfig {
    fun part1(): String

    fun part2(): String

    fun part3(): String

    fun part4(): String

    fun enabled(): Boolean
}
