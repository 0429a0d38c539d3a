/*
 * A Gson response model for one event that also implements Parcelable by hand, so it can be passed
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel have to walk the fields in
 * the same order, because a Parcel holds only a flat stream of values with no field names. Nested
 * CustomField, EventSession, ExternalLinks and EventPolicies values write their own bytes and are
 * read back through their own CREATORs. Nullable nested values get an int presence flag first,
 * while the non-null customFields list does not.
 */
package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.model.ExternalLinks
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * event details response data
 */
data class EventDetails(

        @SerializedName("eventid")
        val eventID: String? = null,

        @SerializedName("Label")
        val label: String? = null,

        @SerializedName("EventType")
        val eventType: String? = null,

        @SerializedName("title")
        val title: String? = null,

        @SerializedName("description")
        val description: String? = null,

        @SerializedName("image")
        val image: String? = null,

        @SerializedName("cost")
        val cost: String = "",

        @SerializedName("cost_float")
        val costFloat: Float = 0F,

        @SerializedName("cost_prediscount")
        val costPreDiscount: String = "",

        @SerializedName("cost_prediscount_float")
        val costPreDiscountFloat: Float = 0F,

        @SerializedName("discount_description")
        val discountDescription: String = "",

        @SerializedName("location")
        val location: String? = null,

        @SerializedName("display_reserve")
        val displayReserve: String? = null,

        @SerializedName("display_image_tag")
        val displayImageTag: Boolean = false,

        @SerializedName("category")
        val category: String? = null,

        @SerializedName("currency_symbol")
        val currencySymbol: String? = null,

        @SerializedName("capture_fields")
        val customFields: List<CustomField> = emptyList(),

        @SerializedName("pay_now")
        val payNow: Boolean = false,

        @SerializedName("pay_later")
        val payLater: Boolean = false,

        @SerializedName("last_booking_date_time")
        val lastTransactionDateTime: String? = null,

        @SerializedName("session")
        val sessionList: ArrayList<EventSession>? = null,

        @SerializedName("external_links")
        val externalLinks: ExternalLinks? = null,

        @SerializedName("policy")
        val eventPolicies: EventPolicies? = null
) : Serializable, Parcelable {

    // Fields are written in constructor order because createFromParcel passes its reads to the
    // constructor as positional arguments. A field that is added, removed or reordered must be
    // changed at the same position in both methods, or every later read will shift.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventID)
        parcel.writeString(label)
        parcel.writeString(eventType)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeString(cost)
        parcel.writeFloat(costFloat)
        parcel.writeString(costPreDiscount)
        parcel.writeFloat(costPreDiscountFloat)
        parcel.writeString(discountDescription)
        parcel.writeString(location)
        parcel.writeString(displayReserve)
        // Booleans are stored as 1 or 0 and read back as readInt() != 0, so true round-trips as 1
        // and false as 0.
        parcel.writeInt(if (displayImageTag) 1 else 0)
        parcel.writeString(category)
        parcel.writeString(currencySymbol)
        // size followed by each element, without per-element presence flags
        parcel.writeInt(customFields.size)
        for (field in customFields) {
            // Each CustomField writes its own bytes in turn, and the reader rebuilds them one by
            // one with CustomField.CREATOR, so both sides must use the same layout.
            field.writeToParcel(parcel, flags)
        }
        parcel.writeInt(if (payNow) 1 else 0)
        parcel.writeInt(if (payLater) 1 else 0)
        parcel.writeString(lastTransactionDateTime)
        // The flag keeps a null list apart from an empty one: null writes only 0, while an empty
        // list writes 1 and then a size of 0.
        if (sessionList == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(sessionList.size)
            for (session in sessionList) {
                session.writeToParcel(parcel, flags)
            }
        }
        if (externalLinks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The flag 1 comes before the ExternalLinks bytes, so the reader knows whether to call
            // ExternalLinks.CREATOR at all.
            externalLinks.writeToParcel(parcel, flags)
        }
        if (eventPolicies == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            eventPolicies.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventDetails> {
            override fun createFromParcel(parcel: Parcel): EventDetails {
                // Each argument is read in the order writeToParcel wrote it, and Kotlin evaluates
                // arguments left to right, so the read order is the constructor's parameter order.
                return EventDetails(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readFloat(),
                        parcel.readString()!!,
                        parcel.readFloat(),
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt().let { count ->
                            ArrayList<CustomField>(count).apply {
                                // The count is read before the elements and used as the initial
                                // capacity. A count of 0 gives an empty list, not null.
                                repeat(count) { add(CustomField.CREATOR.createFromParcel(parcel)) }
                            }
                        },
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                            ArrayList<EventSession>(count).apply {
                                // The size int is read only when the presence flag was non-zero,
                                // which matches the writer: it writes just the 0 flag for a null
                                // list.
                                repeat(count) { add(EventSession.CREATOR.createFromParcel(parcel)) }
                            }
                        },
                        if (parcel.readInt() == 0) null else ExternalLinks.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() == 0) null else EventPolicies.CREATOR.createFromParcel(parcel)
                )
            }

            // Returns an array of nulls of the requested length for the Parcelable framework to
            // fill.
            override fun newArray(size: Int): Array<EventDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
