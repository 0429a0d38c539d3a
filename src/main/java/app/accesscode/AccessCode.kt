package app.accesscode

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to its JSON key through SerializedName on the backing field. Both show flags
 * default to false when a caller omits them.
 */
data class AccessCode(
    @field:SerializedName("title") var title: String,
    @field:SerializedName("subtitle") var subtitle: String,
    @field:SerializedName("code") var code: String,
    @field:SerializedName("show_contact_support") var showContactSupport: Boolean = false,
    @field:SerializedName("show_refresh") var showRefresh: Boolean = false,
    @field:SerializedName("access_request_type") var accessRequestType: String
)
