/*
 * Holds a JSON reply decoded by Gson into four nullable strings, with equality and hashing by
 * value over all of them.
 */
package csat

import com.google.gson.annotations.SerializedName

/**
 * Fields are filled from JSON by their SerializedName names. Only thankYouMessage can be read from
 * outside.
 */
class CsatAnswerResponse {
    @SerializedName("id")
    private var id: String? = null

    @SerializedName("rating")
    private var rating: String? = null

    @SerializedName("completed_at")
    private var completedAt: String? = null

    @SerializedName("thank_you_message")
    var thankYouMessage: String? = null
        /**
         * The setter is private, so outside code can read the message but cannot set it; Gson
         * fills the field directly.
         */
        private set

    /**
     * All four fields must match, private ones included, and two replies with every field null are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CsatAnswerResponse) return false

        if (id != other.id) return false
        if (rating != other.rating) return false
        if (completedAt != other.completedAt) return false
        if (thankYouMessage != other.thankYouMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so an all-null reply hashes to 0, which agrees with equals.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (rating?.hashCode() ?: 0)
        result = 31 * result + (completedAt?.hashCode() ?: 0)
        result = 31 * result + (thankYouMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CsatAnswerResponse(id=$id, rating=$rating, completedAt=$completedAt, thankYouMessage=$thankYouMessage)"
    }
}
