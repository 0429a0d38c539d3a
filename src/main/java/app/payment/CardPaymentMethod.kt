package app.payment

import com.google.gson.annotations.SerializedName

/**
 * The @SerializedName strings keep snake_case keys while properties use camelCase.
 */
data class CardPaymentMethod(
    @SerializedName("id") var id: String,
    @SerializedName("requires_setup") var requiresSetup: Boolean,
    @SerializedName("deleted") private var deleted: Boolean
) {
    /** Set when the confirmed card was already on the account. */
    @SerializedName("duplicate") var duplicate: Boolean = false
}
