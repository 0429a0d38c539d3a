/*
 * Moshi-serialized request body for posting a receipt. It wraps the receipt data, a timestamp and
 * a target, and its type defaults to "receipt".
 */
package co.rallaro.telemetry.collectors.receipts.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class JsonReceiptRequestBody(
    @Json(name = "data") val data: JsonReceiptRequestData,
    @Json(name = "ts") val timeStamp: Date,
    @Json(name = "type") val type: String = "receipt",
    @Json(name = "target")val target: JsonReceiptTargetData
)
