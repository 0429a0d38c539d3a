/*
 * Models a form field's answer as one of six kinds: text, number, list of pairs, single selection,
 * images, or empty. Each kind decides for itself whether it holds a value. Each kind also writes
 * itself to a Parcel and is rebuilt by its own CREATOR. Every CREATOR must read fields in exactly
 * the order its writeToParcel wrote them, or later reads pick up the wrong data.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

sealed class FormFieldValue : Parcelable {
    data class StringValue(val data: String) : FormFieldValue() {
        /**
         * A string of only spaces counts as no value.
         */
        override fun hasValue(): Boolean = data.isNotBlank()

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(data)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<StringValue> {
                override fun createFromParcel(parcel: Parcel): StringValue = StringValue(parcel.readString()!!)

                override fun newArray(size: Int): Array<StringValue?> = arrayOfNulls(size)
            }
        }
    }

    data class NumberValue(val data: Int) : FormFieldValue() {
        /**
         * Zero counts as a value and any negative number does not, so NumberValue(-1) reports
         * false.
         */
        override fun hasValue(): Boolean = data >= 0

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(data)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<NumberValue> {
                override fun createFromParcel(parcel: Parcel): NumberValue = NumberValue(parcel.readInt())

                override fun newArray(size: Int): Array<NumberValue?> = arrayOfNulls(size)
            }
        }
    }

    data class ListValue(val data: List<Pair<String, Int>>) : FormFieldValue() {
        override fun hasValue(): Boolean = data.isNotEmpty()
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A count comes first so the reader knows how many entries follow. Each Kotlin Pair is
            // written as a Serializable.
            parcel.writeInt(data.size)
            data.forEach { parcel.writeSerializable(it) }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ListValue> {
                override fun createFromParcel(parcel: Parcel): ListValue {
                    val size = parcel.readInt()
                    val list = ArrayList<Pair<String, Int>>(size)
                    // The cast is unchecked. Element types inside each Pair are not verified at
                    // read time.
                    repeat(size) { list += (parcel.readSerializable() as Pair<String, Int>) }
                    return ListValue(list)
                }

                override fun newArray(size: Int): Array<ListValue?> = arrayOfNulls(size)
            }
        }
    }

    data class SelectionValue(val data: Pair<String, Int>) : FormFieldValue() {
        /**
         * Only the pair's first element decides. The second element is ignored.
         */
        override fun hasValue(): Boolean = !data.first.isNullOrBlank()

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(data)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SelectionValue> {
                override fun createFromParcel(parcel: Parcel): SelectionValue {
                    return SelectionValue(parcel.readSerializable() as Pair<String, Int>)
                }

                override fun newArray(size: Int): Array<SelectionValue?> = arrayOfNulls(size)
            }
        }
    }

    data class ImagesValue(
        val localFiles: ArrayList<Uri>,
        val remoteIds: ArrayList<Long>,
        val text: String,
    ) : FormFieldValue() {
        /**
         * Only localFiles counts. A value with no local files but two remote ids and some text
         * still reports false.
         */
        override fun hasValue(): Boolean = localFiles.isNotEmpty()

        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The layout is: file count, then each Uri, then id count, then each Long, then the
            // text. createFromParcel reads in this same order.
            parcel.writeInt(localFiles.size)
            localFiles.forEach { parcel.writeParcelable(it, flags) }
            parcel.writeInt(remoteIds.size)
            remoteIds.forEach { parcel.writeLong(it) }
            parcel.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ImagesValue> {
                override fun createFromParcel(parcel: Parcel): ImagesValue {
                    val uriSize = parcel.readInt()
                    val files = ArrayList<Uri>(uriSize).apply {
                        repeat(uriSize) {
                            // The class loader lets Uri subclasses be found when they are
                            // unparcelled.
                            add(parcel.readParcelable(ImagesValue::class.java.classLoader))
                        }
                    }
                    val idSize = parcel.readInt()
                    val ids = ArrayList<Long>(idSize).apply {
                        repeat(idSize) {
                            add(parcel.readLong())
                        }
                    }
                    return ImagesValue(
                        localFiles = files,
                        remoteIds = ids,
                        text = parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ImagesValue?> = arrayOfNulls(size)
            }
        }
    }

    @SuppressLint("ParcelCreator")
    object EmptyValue : FormFieldValue() {
        override fun hasValue(): Boolean = false
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // createFromParcel reads this int back and discards it, keeping the parcel position in
            // step with the writer.
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<EmptyValue> {
            override fun createFromParcel(parcel: Parcel): EmptyValue {
                parcel.readInt()
                return EmptyValue
            }

            override fun newArray(size: Int): Array<EmptyValue?> = arrayOfNulls(size)
        }
    }

    /**
     * Each subtype defines emptiness differently: blank text, a negative number, an empty list, a
     * blank selection key or no local files.
     */
    abstract fun hasValue(): Boolean
}
