package com.dalteza.fusionapplication.data.model.response.events

import serialization.DeserializeWith
import serialization.JsonKey

/**
 * Every field is nullable; a malformed "data" becomes a null userKeyData instead of failing the
 * response.
 */
data class SendUserKeyResponse(
  @JsonKey("status") val status: String?,
  @JsonKey("scan_successful") val scanSuccessful: String?,
  @JsonKey("msg") val msg: String?,
  @JsonKey("data")
  @DeserializeWith(StringSendUserKeyDataDeserializer::class)
  val userKeyData: SendUserKeyData?,
  @JsonKey("apiname") val apiname: String?,
)
