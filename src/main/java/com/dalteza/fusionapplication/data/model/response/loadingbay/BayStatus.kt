/*
 * Lists the loading bay booking states as they appear in JSON and turns each one into coloured,
 * localized label text for display.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

import android.content.Context
import android.text.SpannableString
import app.format.colorString
import com.aberdeenstandard.bcnfira.R
import com.google.gson.annotations.SerializedName

enum class BayStatus {
    @SerializedName("pending") PENDING,
    /**
     * The JSON value review maps to PENDING_APPROVAL. A status string that matches none of these
     * names deserializes to null, which the nullable BayRequest.status allows.
     */
    @SerializedName("review") PENDING_APPROVAL,
    @SerializedName("accepted") ACCEPTED,
    @SerializedName("declined") DECLINED,
    @SerializedName("cancelled") CANCELLED,
    @SerializedName("completed") COMPLETED;

    /**
     * Looks up a string resource and a colour for this state and passes both to colorString.
     * Because when is used as a value, it must cover every constant, so adding a state needs a new
     * branch here.
     */
    fun getFormattedText(context: Context): SpannableString {
        val resources = context.resources

        val statusString = when (this) {
            // Both pending states share one label and one colour, so the text cannot tell them
            // apart.
            PENDING, PENDING_APPROVAL -> {
                resources.getString(R.string.loading_bay_status_pending)
                    .colorString(context.getColor(R.color.status_pending))
            }
            ACCEPTED -> {
                resources.getString(R.string.loading_bay_status_accepted)
                    .colorString(context.getColor(R.color.status_complete))
            }
            DECLINED -> {
                resources.getString(R.string.loading_bay_status_declined)
                    .colorString(context.getColor(R.color.status_cancelled))
            }
            CANCELLED -> {
                resources.getString(R.string.loading_bay_status_cancelled)
                    .colorString(context.getColor(R.color.status_cancelled))
            }
            COMPLETED -> {
                resources.getString(R.string.loading_bay_status_completed)
                    .colorString(context.getColor(R.color.status_complete))
            }
        }
        return statusString
    }
}
