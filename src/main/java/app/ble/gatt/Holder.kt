package app.ble.gatt

/**
 * Container whose [value] can be optional and mutated.
 */
class Holder<T : Any> private constructor() {
    constructor(value: T?) : this() {
        this.value = value
    }

    var value: T? = null

    companion object {
        fun <T : Any> empty(): Holder<T> = Holder()
    }
}
