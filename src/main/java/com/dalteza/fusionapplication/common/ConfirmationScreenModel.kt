/*
 * Holds what a confirmation screen shows (an image resource id, toolbar, title and subtitle texts,
 * a subtitle colour, a prompt, and two button labels) and flattens it into a Parcel so it can be
 * passed between Android components. writeToParcel and ScreenModelCreator.createFromParcel must
 * handle the fields in the same order, because a Parcel is read back strictly in sequence.
 */
package com.dalteza.fusionapplication.common

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class ConfirmationScreenModel(val image: Int, val toolbarText: String?, val titleText: String?,
                                   val subTitleText: String?, val subTitleColor: Int, val promptText: CharSequence?,
                                   val ctaBtnText: String?, val dismissBtnText: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(image)
        writeString(toolbarText)
        writeString(titleText)
        writeString(subTitleText)
        writeInt(subTitleColor)
        // TextUtils writes the prompt as a CharSequence, so its styling spans survive, which
        // writeString could not do.
        TextUtils.writeToParcel(promptText, this, flags)
        writeString(ctaBtnText)
        writeString(dismissBtnText)
    }

    class ScreenModelCreator : Parcelable.Creator<ConfirmationScreenModel> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // The reads mirror the write order: int, three strings, int, char sequence, two
            // strings. Any mismatch would shift every later field.
            ConfirmationScreenModel((readInt()), readString(), readString(), readString(), readInt(),
                    TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this),
                    readString(), readString())
        }

        override fun newArray(size: Int): Array<out ConfirmationScreenModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmationScreenModel> = ScreenModelCreator()
    }
}
