/*
 * Maps a reply's status, message, scan flag and api name as strings, and routes the data field
 * through StringSendUserKeyDataDeserializer so a malformed data value becomes null.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class SendUserKeyResponse(
  @SerializedName("status") val status: String?,
  @SerializedName("scan_successful") val scanSuccessful: String?,
  @SerializedName("msg") val msg: String?,
  @SerializedName("data")
  @JsonAdapter(StringSendUserKeyDataDeserializer::class)
  val userKeyData: SendUserKeyData?,
  @SerializedName("apiname") val apiname: String?,
)
