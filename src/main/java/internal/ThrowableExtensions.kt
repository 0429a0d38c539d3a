/*
 * Adds one throwable to another's suppressed list through reflection. The lookup runs once, when
 * the holder object is first used. If no matching method is found, the call does nothing.
 * Subclasses may override the suppression step and the Random factory.
 */
package internal

import java.util.Random
import java.lang.reflect.Method

open class SuppressedExceptionsAddStrategy {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        AddSuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Open, so subclasses can supply another Random.
     */
    open fun createRandom(): Random = Random()

    private object AddSuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // Matches only the overload that takes a single Throwable parameter.
            addSuppressedMethod = throwableMethods.firstOrNull { method ->
                method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // The result of this lookup is not used.
            throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
