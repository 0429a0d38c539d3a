/*
 * Moshi-serialized holder for the receipt string, written under the JSON key "receipt".
 */
package co.rallaro.telemetry.collectors.receipts.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JsonReceiptRequestData(
    @Json(name = "receipt") val receipt: String
)
