/*
 * A Gson model holding the event's privacy and terms policies, each parsed from JSON by
 * PolicyDeserializer. For Parcel transport it does not flatten the Policy fields; it stores each
 * one whole with writeSerializable. writeSerializable accepts null and readSerializable returns
 * null for it, so absent policies need no extra presence flag.
 */
package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.policy.Policy
import com.dalteza.fusionapplication.data.policy.PolicyDeserializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * event policies response data
 */
data class EventPolicies(

        @JsonAdapter(PolicyDeserializer::class)
        @SerializedName("event_privacy")
        val eventPrivacy: Policy? = null,

        @JsonAdapter(PolicyDeserializer::class)
        @SerializedName("event_terms")
        var eventTerms: Policy? = null

) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Privacy is written before terms, and createFromParcel reads them back in that same order
        // into the first and second constructor parameters.
        parcel.writeSerializable(eventPrivacy)
        parcel.writeSerializable(eventTerms)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventPolicies> {
            override fun createFromParcel(parcel: Parcel): EventPolicies {
                return EventPolicies(
                        parcel.readSerializable() as Policy?,
                        parcel.readSerializable() as Policy?
                )
            }

            override fun newArray(size: Int): Array<EventPolicies?> {
                return arrayOfNulls(size)
            }
        }
    }
}
