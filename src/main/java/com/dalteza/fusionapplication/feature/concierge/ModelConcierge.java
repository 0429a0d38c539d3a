/*
 * Holds a concierge response header (status, message, title, contact details) and its list of
 * services, and can pass through a Parcel so it can travel in a Bundle or Intent. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, so a new field goes
 * at the same place in both.
 */
package com.dalteza.fusionapplication.feature.concierge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelConcierge implements Parcelable {

    public String status;
    public String message;
    public String title;
    public String headerText;
    public String name;
    public String company;
    public String email;
    public String mobile;
    public ArrayList<ModelConciergeList> listConcierge;


    public ModelConcierge() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeString(this.title);
        dest.writeString(this.headerText);
        dest.writeString(this.name);
        dest.writeString(this.company);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        // The service list is written generically with writeList, and the reader passes
        // ModelConciergeList's class loader so that its CREATOR can be found.
        dest.writeList(this.listConcierge);
    }

    public ModelConcierge(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
        this.title = in.readString();
        this.headerText = in.readString();
        this.name = in.readString();
        this.company = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.listConcierge = in.readArrayList(ModelConciergeList.class.getClassLoader());
    }

    /**
     * Used by the platform to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ModelConcierge> CREATOR = new Parcelable.Creator<ModelConcierge>() {
        @Override
        public ModelConcierge createFromParcel(Parcel source) {
            return new ModelConcierge(source);
        }

        @Override
        public ModelConcierge[] newArray(int size) {
            return new ModelConcierge[size];
        }
    };
}
