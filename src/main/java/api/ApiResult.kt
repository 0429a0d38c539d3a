package api

/**
 * Outcome of a call to a remote API: the data, or the error that the call ended with.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    sealed class Error(open val error: Throwable) : ApiResult<Nothing>() {
        object Unauthorized : Error(RuntimeException("Unauthorized"))
        data class Failure(override val error: Throwable) : Error(error)
        data class ErrorResponse(override val error: Throwable) : Error(error)
        data class Exception(override val error: Throwable) : Error(error)
    }
}
