package app.ble.gatt

/** Returns the receiver when it is non-null and satisfies [predicate]; otherwise calls [onFailure]. */
public inline fun <T> T?.requireMatching(
    predicate: (T) -> Boolean = { true },
    onFailure: () -> Nothing,
): T {
    if (this == null || !predicate(this)) onFailure()
    return this
}

/** Returns [value] when it is non-null and satisfies [predicate]; otherwise calls [onFailure]. */
public inline fun <T> requireValue(
    value: T?,
    predicate: (T) -> Boolean = { true },
    onFailure: () -> Nothing,
): T {
    if (value == null || !predicate(value)) onFailure()
    return value
}

/** Evaluates [condition] and calls [onFailure] when it is false. */
public inline fun requireCondition(
    condition: () -> Boolean,
    onFailure: () -> Nothing,
): Boolean {
    val result = condition()
    if (!result) onFailure()
    return result
}

/** Simple name of the receiver's runtime class. */
public fun Any.simpleClassName(): String = javaClass.simpleName

public fun Any?.isNull(): Boolean = this == null

/** Returns both values as a pair when neither is null and [predicate] accepts them; otherwise calls [onFailure]. */
public inline fun <T, U> requireBoth(
    first: T?,
    second: U?,
    predicate: (T, U) -> Boolean = { _, _ -> true },
    onFailure: () -> Nothing,
): Pair<T, U> {
    if (first == null || second == null || !predicate(first, second)) onFailure()
    return Pair(first, second)
}

/** Simple name of the reified type. */
public inline fun <reified T : Any> simpleNameOf(): String = T::class.java.simpleName

public fun <T> T.isAnyOf(vararg values: T): Boolean = this in values

/** Runs [action] with the receiver when it differs from [other]. */
public inline fun <T, U : T> T.whenDifferent(
    other: U,
    action: (T) -> Unit,
) {
    if (this != other) action(this)
}

/** Runs [action] for every value produced by [producer] until it returns null. */
public fun <T : Any> forEachGenerated(
    producer: () -> T?,
    action: (T) -> Unit,
) {
    for (item in generateSequence { producer() }) {
        action(item)
    }
}

/**
 * A Boolean receiver must be true; any other receiver must be an instance of [T].
 * Otherwise [onFailure] is called.
 */
public inline fun <reified T> T.requireValid(onFailure: () -> Nothing): T {
    if (this is Boolean) {
        if (!this) onFailure()
        return this as T
    }
    if (this !is T) onFailure()
    return this
}

public fun Any?.isNotNull(): Boolean = this != null

/** Wraps the receiver in a single-element iterable. */
public fun <T> T.asSingletonIterable(): Iterable<T> = listOf(this)

public fun CharSequence?.isNullOrEmptyText(): Boolean = this == null || this.length == 0

/** Returns [flag] when it is true; otherwise calls [onFailure]. */
public inline fun requireFlag(
    flag: Boolean,
    onFailure: () -> Nothing,
): Boolean {
    if (!flag) onFailure()
    return flag
}

/** Runs [block] with a fresh scope that is closed afterwards. */
public inline fun <T> withScope(block: (CloseableStack) -> T): T =
    CloseableStack().use(block)
