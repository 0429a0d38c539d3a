/*
 * Holds an analytics category and two optional event names as an Android Parcelable with value
 * equality. writeToParcel writes the category name, then for each optional event a 0 or 1 presence
 * flag followed by its name when present. ParcelCreator reads that sequence back in the same order
 * and resolves each name with valueOf. CREATOR exposes the creator to the Parcel machinery.
 */
package com.dalteza.fusionapplication.utility.analytics.model

import android.os.Parcel
import android.os.Parcelable

class NetworkConnectionAnalytics(
    val analyticsCategory: EventCategory,
    val analyticsSettingsEvent: EventName?,
    val analyticsRetryEvent: EventName?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NetworkConnectionAnalytics) {
            return false
        }
        other as NetworkConnectionAnalytics
        if (analyticsCategory != other.analyticsCategory) {
            return false
        }
        if (analyticsSettingsEvent != other.analyticsSettingsEvent) {
            return false
        }
        return analyticsRetryEvent == other.analyticsRetryEvent
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination, with a null event contributing 0; e.g. category hash
        // 2, settings null, retry hash 5 gives (2*31+0)*31+5 = 1927.
        var hashCode = analyticsCategory.hashCode() * 31
        hashCode = (hashCode + (if (analyticsSettingsEvent == null) 0 else analyticsSettingsEvent.hashCode())) * 31
        return hashCode + (if (analyticsRetryEvent == null) 0 else analyticsRetryEvent.hashCode())
    }

    override fun toString(): String {
        return "NetworkConnectionAnalytics(" +
                "analyticsCategory=$analyticsCategory, " +
                "analyticsSettingsEvent=$analyticsSettingsEvent, " +
                "analyticsRetryEvent=$analyticsRetryEvent)"
    }

    /**
     * Field order and the presence flags must match createFromParcel exactly, or the reads shift
     * and pick up the wrong values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(analyticsCategory.name)
        if (analyticsSettingsEvent == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(analyticsSettingsEvent.name)
        }
        if (analyticsRetryEvent == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(analyticsRetryEvent.name)
        }
    }

    class ParcelCreator : Parcelable.Creator<NetworkConnectionAnalytics> {
        override fun createFromParcel(`in`: Parcel): NetworkConnectionAnalytics {
            // Arguments are evaluated left to right, matching the write order; readString()!!
            // throws NullPointerException if the parcel holds a null string, and an unmatched name
            // fails in valueOf.
            return NetworkConnectionAnalytics(
                    EventCategory.valueOf(`in`.readString()!!),
                    if (`in`.readInt() == 0) null else EventName.valueOf(`in`.readString()!!),
                    if (`in`.readInt() == 0) null else EventName.valueOf(`in`.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<NetworkConnectionAnalytics?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField final val CREATOR: Parcelable.Creator<NetworkConnectionAnalytics> = ParcelCreator()
    }
}
