/*
 * Holds one contact or tenant entry as public string fields that can be filled through setters. It
 * can be passed between Android components as a Parcelable: writeToParcel flattens the fields, and
 * the Parcel constructor, reached through CREATOR, rebuilds them.
 */
package com.dalteza.fusionapplication.feature.buildinginfo;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelKeyContacts implements Parcelable {

    public String name;
    public String email;
    public String mobile;
    public String position;
    public String photo;

    public String id;
    public String tenantName;
    public String blurb;
    public String webLink;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings carry no names, so the Parcel constructor must read fields in exactly
        // this order. Note that webLink sits between photo and id, not at its declared position.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.position);
        dest.writeString(this.photo);
        dest.writeString(this.webLink);
        dest.writeString(this.id);
        dest.writeString(this.tenantName);
        dest.writeString(this.blurb);
    }

    /**
     * Leaves every field null so the object can be filled field by field through the setters.
     */
    public ModelKeyContacts() {
    }

    /**
     * Mirrors the write order in writeToParcel. Adding a field means adding it at the same point
     * in both methods.
     */
    public ModelKeyContacts(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.position = in.readString();
        this.photo = in.readString();
        this.webLink = in.readString();
        this.id = in.readString();
        this.tenantName = in.readString();
        this.blurb = in.readString();
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a Parcel. The field must be
     * named CREATOR and be public static.
     */
    public static final Parcelable.Creator<ModelKeyContacts> CREATOR = new Parcelable.Creator<ModelKeyContacts>() {
        @Override
        public ModelKeyContacts createFromParcel(Parcel source) {
            return new ModelKeyContacts(source);
        }

        @Override
        public ModelKeyContacts[] newArray(int size) {
            return new ModelKeyContacts[size];
        }
    };

    public void setName(String name) { this.name = name; }
    public void setEmail(String email) { this.email = email; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setPosition(String position) { this.position = position; }
    public void setPhoto(String photo) { this.photo = photo; }
    public void setId(String id) { this.id = id; }
    public void setTenantName(String tenantName) { this.tenantName = tenantName; }
    public void setBlurb(String blurb) { this.blurb = blurb; }
    public void setWebLink(String webLink) { this.webLink = webLink; }
}
