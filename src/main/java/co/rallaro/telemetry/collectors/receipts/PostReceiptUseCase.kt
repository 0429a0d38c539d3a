/*
 * Posts one receipt event through ReceiptsNetwork and turns the ApiResult into a three-way result,
 * so callers can tell a delivered receipt, a failure worth retrying and a permanent failure apart.
 * invoke sends the event and passes Failure results to classifyError, where only an
 * UnparseableEventError counts as non-retriable.
 */
package co.rallaro.telemetry.collectors.receipts

import event.Event
import receipts.ReceiptsNetwork
import api.ApiResult

class PostReceiptUseCase(
    private val receiptsNetwork: ReceiptsNetwork
) {
    sealed class PostReceiptResult {
        data class Success(val event: Event): PostReceiptResult()
        data class RetriableError(val event: Event, val error: Throwable): PostReceiptResult()
        data class NonRetriableError(val event: Event, val error: Throwable): PostReceiptResult()
    }

    /**
     * Marks an event that cannot be parsed, which classifyError treats as never worth retrying.
     */
    class UnparseableEventError(msg: String = "", cause: Exception? = null) : Exception(msg, cause)

    private fun classifyError(event: Event, errorResult: ApiResult.Error.Failure): PostReceiptResult {
        return when (errorResult.error) {
            is UnparseableEventError -> {
                PostReceiptResult.NonRetriableError(event, errorResult.error)
            }
            else -> {
                PostReceiptResult.RetriableError(event, errorResult.error)
            }
        }
    }

    suspend operator fun invoke(
        event: Event
    ): PostReceiptResult {
        val result = receiptsNetwork.postReceipt(event = event)
        return when (result) {
            is ApiResult.Success -> {
                PostReceiptResult.Success(event)
            }
            is ApiResult.Error.Failure -> {
                classifyError(event, result)
            }
            is ApiResult.Error -> {
                PostReceiptResult.RetriableError(event, result.error)
            }
            else -> {
                // A result that matches neither Success nor an Error form is still treated as
                // retriable, with a generic exception.
                PostReceiptResult.RetriableError(event, Exception("Unknown error"))
            }
        }
    }
}
