/*
 * Pairs a sub-category id with its name and passes the pair between components as a Parcelable.
 * The id is written first and the name second, and the Parcel constructor reads them back in that
 * same order. CREATOR builds single instances and arrays from a parcel.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

public class TSRSubCategory implements Parcelable {
    public String subCategoryID;
    public String name;

    /**
     * Reads id then name, matching writeToParcel; swapping the order in only one method would swap
     * the two values.
     */
    public TSRSubCategory(Parcel in) {
        subCategoryID   = in.readString();
        name            = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subCategoryID);
        dest.writeString(name);
    }

    public TSRSubCategory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TSRSubCategory> CREATOR = new Creator<TSRSubCategory>() {
        @Override
        public TSRSubCategory createFromParcel(Parcel in) {
            return new TSRSubCategory(in);
        }

        @Override
        public TSRSubCategory[] newArray(int size) {
            return new TSRSubCategory[size];
        }
    };

    public void setSubCategoryID(String subCategoryID) {
        this.subCategoryID = subCategoryID;
    }

    public void setName(String name) {
        this.name = name;
    }
}
