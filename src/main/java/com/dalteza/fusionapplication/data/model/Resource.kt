package com.dalteza.fusionapplication.data.model

/**
 * The state of a value being loaded for a screen: loading (maybe with a value already), loaded,
 * or failed with the throwable that ended it.
 */
sealed class Resource<T>(open val data: T? = null, val throwable: Throwable? = null) {
    class Success<T>(override val data: T) : Resource<T>(data)

    class Loading<T>(data: T? = null) : Resource<T>(data)

    class Error<T>(throwable: Throwable? = null, data: T? = null) : Resource<T>(data, throwable) {
        val error: Throwable get() = throwable ?: IllegalStateException("Request failed")
    }
}
