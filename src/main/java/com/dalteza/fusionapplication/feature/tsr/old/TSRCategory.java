/*
 * A Parcelable category holding an id, name, type and subcategories, so it can travel in a Bundle.
 * writeToParcel and the Parcel constructor move the four fields in the same order, and CREATOR
 * rebuilds the object on the reading side.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A legacy TSR category (request or issue type) with its subcategories, as the form parser fills it. */
public class TSRCategory implements Parcelable {
    private String categoryID;
    private String categoryName;
    private String type;
    /**
     * Starts empty; the setter may replace it with null, which writeTypedList records so the
     * reader gets null back.
     */
    private List<TSRSubCategory> listSubCategory = new ArrayList<>();

    public TSRCategory() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would put one field's
     * value into another.
     */
    protected TSRCategory(Parcel in) {
        categoryID = in.readString();
        categoryName = in.readString();
        type = in.readString();
        // Builds a new list through TSRSubCategory.CREATOR.
        listSubCategory = in.createTypedArrayList(TSRSubCategory.CREATOR);
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TSRSubCategory> getListSubCategory() {
        return listSubCategory;
    }

    public void setListSubCategory(List<TSRSubCategory> listSubCategory) {
        this.listSubCategory = listSubCategory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryID);
        dest.writeString(categoryName);
        dest.writeString(type);
        dest.writeTypedList(listSubCategory);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<TSRCategory> CREATOR = new Creator<TSRCategory>() {
        @Override
        public TSRCategory createFromParcel(Parcel in) {
            return new TSRCategory(in);
        }

        @Override
        public TSRCategory[] newArray(int size) {
            return new TSRCategory[size];
        }
    };
}
