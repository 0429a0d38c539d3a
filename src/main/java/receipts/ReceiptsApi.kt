/*
 * Declares a suspending Retrofit POST of a receipt body to v1/events, leaving the response body
 * type open.
 */
package receipts

import co.rallaro.telemetry.collectors.receipts.network.JsonReceiptRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ReceiptsApi {
    @POST("v1/events")
    suspend fun postEvent(@Body receiptRequestBody: JsonReceiptRequestBody): Response<*>
}
