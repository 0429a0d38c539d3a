/*
 * Pairs a group string with its Job list, which Gson fills from the "group" and "tsrs" keys. It
 * writes to a Parcel as group, job count, then each job, and createFromParcel must read in that
 * same order.
 */
package com.dalteza.fusionapplication.data.model.response.tsr

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TsrRequestsItem(
    @field:SerializedName("group") val group : String,
    @field:SerializedName("tsrs") val jobs: List<Job>
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(group)
        // Job count followed by each job's own parcel data
        out.writeInt(jobs.size)
        for (job in jobs) {
            job.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TsrRequestsItem> {
        override fun createFromParcel(parcel: Parcel): TsrRequestsItem {
            // The !! throws NullPointerException if the parcel held a null group, because group is
            // non-nullable.
            val group = parcel.readString()!!
            val jobCount = parcel.readInt()
            val jobs = ArrayList<Job>(jobCount)
            var index = 0
            // A jobCount of 3 hands off to Job.CREATOR three times; a count of 0 leaves the list
            // empty.
            while (index != jobCount) {
                jobs.add(Job.CREATOR.createFromParcel(parcel))
                index++
            }
            return TsrRequestsItem(group, jobs)
        }

        override fun newArray(size: Int): Array<TsrRequestsItem?> {
            return arrayOfNulls(size)
        }
    }
}
