/*
 * Holds the result of one visitor-pass scan as six nullable strings. A parser fills them through
 * the setters, and screens read the public fields. Because the model is passed in fragment
 * arguments, writeToParcel and the Parcel constructor move the six strings in one fixed order that
 * both must keep.
 */
package com.dalteza.fusionapplication.feature.scanmenu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A visitor-pass scan (scanVisitorPass) as ApiResponseParser.parseScanMenu fills it: the reply's
 * status and message, and the visitor, their company, the person and the company visited.
 * Parcelable because FragmentScanResultTemp takes it in its arguments.
 */
public class ScanMenuModel implements Parcelable {

    public String status;
    public String message;
    public String name;
    public String companyName;
    public String personVisiting;
    public String companyVisiting;

    public ScanMenuModel() {
    }

    /**
     * Reads in the same order writeToParcel writes: status, message, name, companyName,
     * personVisiting, companyVisiting. Adding or moving a field on one side only would shift every
     * later value into its neighbour.
     */
    protected ScanMenuModel(Parcel in) {
        status = in.readString();
        message = in.readString();
        name = in.readString();
        companyName = in.readString();
        personVisiting = in.readString();
        companyVisiting = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild the model when the fragment reads it back out of its
     * argument Bundle.
     */
    public static final Creator<ScanMenuModel> CREATOR = new Creator<ScanMenuModel>() {
        @Override
        public ScanMenuModel createFromParcel(Parcel in) {
            return new ScanMenuModel(in);
        }

        @Override
        public ScanMenuModel[] newArray(int size) {
            return new ScanMenuModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(name);
        dest.writeString(companyName);
        dest.writeString(personVisiting);
        dest.writeString(companyVisiting);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors among the contents, which holds because every field is a
        // String.
        return 0;
    }

    /**
     * status is the only field with a getter; the other values are read directly from their public
     * fields.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPersonVisiting(String personVisiting) {
        this.personVisiting = personVisiting;
    }

    public void setCompanyVisiting(String companyVisiting) {
        this.companyVisiting = companyVisiting;
    }
}
