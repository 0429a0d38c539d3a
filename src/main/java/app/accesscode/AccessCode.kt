package app.accesscode

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to its JSON key through JsonKey on the backing field. Both show flags
 * default to false when a caller omits them.
 */
data class Code(
    @field:JsonKey("title") var title: String,
    @field:JsonKey("subtitle") var subtitle: String,
    @field:JsonKey("code") var code: String,
    @field:JsonKey("show_contact_support") var showContactSupport: Boolean = false,
    @field:JsonKey("show_refresh") var showRefresh: Boolean = false,
    @field:JsonKey("access_request_type") var accessRequestType: String
)
