package csat

import com.google.gson.annotations.SerializedName

/**
 * Filled from JSON by SerializedName names. No field can be read from outside, so it is only compared as
 * a whole.
 */
class CsatDismissResponse {
    @SerializedName("id")
    private var id: String? = null

    @SerializedName("dismissed_count")
    private var dismissedCount: Int? = null

    @SerializedName("dismissed_at")
    private var dismissedAt: String? = null

    /**
     * equals and hashCode cover the same three fields. Keep them in step.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CsatDismissResponse) return false

        if (id != other.id) return false
        if (dismissedCount != other.dismissedCount) return false
        if (dismissedAt != other.dismissedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (dismissedCount?.hashCode() ?: 0)
        result = 31 * result + (dismissedAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CsatDismissResponse(id=$id, dismissedCount=$dismissedCount, dismissedAt=$dismissedAt)"
    }

}
