/*
 * Turns a tagged event into a receipt request body and posts it through ReceiptsApi, returning
 * exceptions as ApiResult values instead of throwing them. buildRequestBody checks the event first
 * and logs any UnparseableEventError with Timber before throwing it. postReceipt catches that
 * error, so an invalid event becomes a Failure and no request is sent.
 */
package receipts

import api.ApiResult
import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase
import co.rallaro.telemetry.collectors.receipts.network.JsonReceiptRequestBody
import co.rallaro.telemetry.collectors.receipts.network.JsonReceiptRequestData
import co.rallaro.telemetry.collectors.receipts.network.JsonReceiptTargetData
import event.Event
import timber.log.Timber
import java.util.Date

class ReceiptsNetwork(private val receiptsApi: ReceiptsApi) {

    private fun buildRequestBody(event: Event): JsonReceiptRequestBody {
        with(event) {
            // An event passes this check only if its tag is "receipt" and attrs has both a "value"
            // and a "target" key. Those keys may still map to null, which the check below catches.
            if (!tag.equals("receipt") || !attrs.containsKey("value") || !attrs.containsKey("target")) {
                PostReceiptUseCase.UnparseableEventError("Invalid receipts event detected. Invalid tag or value.").let {
                    Timber.e(it)
                    throw it
                }
            }

            // A value that is present but not a String throws ClassCastException here;
            // postReceipt's last catch wraps it.
            val value = attrs["value"] as String?
            val target = attrs["target"] as String?

            if (value == null || target == null) {
                PostReceiptUseCase.UnparseableEventError("Invalid receipts event detected, empty receipt.").let {
                    Timber.e(it)
                    throw it
                }
            } else {
                // Date reads eventTimeStamp as milliseconds since the epoch.
                val dateObj = Date(eventTimeStamp)

                val receiptData = JsonReceiptRequestData(value)
                val targetData = JsonReceiptTargetData(target)

                return JsonReceiptRequestBody(receiptData, dateObj, target = targetData)
            }
        }
    }

    suspend fun postReceipt(event: Event): ApiResult<Unit> {
        try {
            val requestBody = buildRequestBody(event)
            try {
                val response = receiptsApi.postEvent(requestBody)
                val responseCode = response.code()

                // Codes are tested in order, so 401 is taken before the wider 4xx range. For
                // example, 404 gives Failure, while 206, 302 and 500 all give ErrorResponse.
                when {
                    responseCode in 200..204 -> return ApiResult.Success(Unit)
                    responseCode == 401 -> return ApiResult.Error.Unauthorized
                    responseCode in 400..499 -> return ApiResult.Error.Failure(RuntimeException("Error posting the receipt: ${response.message()}"))
                    else -> return ApiResult.Error.ErrorResponse(RuntimeException("Error posting the receipt: ${response.message()}"))
                }
            } catch (exception: Exception) {
                // Only exceptions from the request itself end up here. Errors from building the
                // body are raised outside this inner try.
                return ApiResult.Error.Exception(exception)
            }
        } catch (ex: PostReceiptUseCase.UnparseableEventError) {
            // Validation errors are returned unchanged as a Failure.
            return ApiResult.Error.Failure(ex)
        } catch (ex: Exception) {
            // Any other exception from building the body, such as a failed cast, is wrapped with
            // the original kept as its cause.
            return ApiResult.Error.Failure(
                PostReceiptUseCase.UnparseableEventError(
                    "Invalid receipt event.",
                    ex
                )
            )
        }
    }
}
