/*
 * Moshi-serialized target of a receipt request, carrying only its identifier under "id".
 */
package co.rallaro.telemetry.collectors.receipts.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonReceiptTargetData(
    @Json(name = "id") val id: String
)
