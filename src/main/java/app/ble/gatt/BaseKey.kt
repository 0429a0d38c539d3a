package app.ble.gatt

/** A statistics value of one [Expirable.Type] with the named counts it carries. */
open class BaseKey(val type: Expirable.Type, vararg counts: Pair<String, Number>) {
    private val counts: Map<String, Number> = linkedMapOf(*counts)

    open fun getConfig(): Map<String, Number> = counts
}
