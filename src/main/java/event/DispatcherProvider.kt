/*
 * Gives background work the IO dispatcher; subclasses may override it.
 */
package event

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class DispatcherProvider {
    open fun background(): CoroutineDispatcher = Dispatchers.IO
}
