// CoroutineSingletons is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.intrinsics.CoroutineSingletons

/**
 * The coroutine suspension marker.
 */
val coroutineSuspended: Any
    get() = CoroutineSingletons.COROUTINE_SUSPENDED
