package com.dalteza.fusionapplication.data.model.response.events

import android.os.Parcel
import android.os.Parcelable
import com.dalteza.fusionapplication.data.policy.Policy
import com.dalteza.fusionapplication.data.policy.PolicyDeserializer
import dh.b_2
import dh.c_2
import java.io.Serializable

/**
 * event policies response data
 */
data class EventPolicies(

        @b_2(PolicyDeserializer::class)
        @c_2("event_privacy")
        val eventPrivacy: Policy? = null,

        @b_2(PolicyDeserializer::class)
        @c_2("event_terms")
        var eventTerms: Policy? = null

) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeSerializable accepts null, so no presence flag is needed. Privacy must come before
        // terms to match the reader's order.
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
                // The nullable casts let a null policy come back as null.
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
