/*
 * Describes one concierge service: its texts, images, form fields, subscriptions, payment options
 * and external links. It is Parcelable so that a whole ModelConcierge can be parcelled together
 * with its list. Reading mirrors writing field by field, so the two methods must keep the same
 * sequence.
 */
package com.dalteza.fusionapplication.feature.concierge;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeSubscription;
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField;

import java.util.ArrayList;

public class ModelConciergeList implements Parcelable {

    public String serviceID;
    public String title;
    public String description;
    public String imageURL;
    public String mode;
    public ArrayList<CustomField> listFields;
    public ArrayList<String> listImages;
    public String buttonText;
    public String readOnly;
    public String summary;
    public String currencySymbol;
    public ArrayList<ConciergeSubscription> subscriptions;
    /**
     * Primitive flag, so it is false when never set; it is parcelled as a single byte.
     */
    public boolean requireApproval;
    public ExternalLinks externalLinks;

    /**
     * Boxed so that an unset value can be told apart from false; writeValue and readValue carry a
     * null through the Parcel.
     */
    public Boolean payNow;
    public Boolean payLater;


    public ModelConciergeList() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceID);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageURL);
        dest.writeString(this.mode);
        dest.writeList(this.listFields);
        dest.writeList(this.listImages);
        dest.writeString(this.buttonText);
        dest.writeString(this.readOnly);
        dest.writeString(this.summary);
        dest.writeString(this.currencySymbol);
        // externalLinks is written here, between currencySymbol and subscriptions rather than in
        // declaration order, and the reader takes it back at the same point.
        dest.writeParcelable(this.externalLinks, flags);
        dest.writeList(this.subscriptions);
        // 1 means true and 0 means false; the reader treats any non-zero byte as true.
        dest.writeByte(this.requireApproval ? (byte) 1 : (byte) 0);
        dest.writeValue(this.payNow);
        dest.writeValue(this.payLater);
    }

    public ModelConciergeList(Parcel in) {
        this.serviceID = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageURL = in.readString();
        this.mode = in.readString();
        // Each list is read back with the class loader of its element class, matching what
        // writeList stored.
        this.listFields = in.readArrayList(CustomField.class.getClassLoader());
        this.listImages = in.readArrayList(String.class.getClassLoader());
        this.buttonText = in.readString();
        this.readOnly = in.readString();
        this.summary = in.readString();
        this.currencySymbol = in.readString();
        this.externalLinks = in.readParcelable(ExternalLinks.class.getClassLoader());
        this.subscriptions = in.readArrayList(ConciergeSubscription.class.getClassLoader());
        this.requireApproval = in.readByte() != 0;
        // A null written by writeValue comes back as null, so payNow and payLater keep all three
        // states.
        this.payNow = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.payLater = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ModelConciergeList> CREATOR = new Parcelable.Creator<ModelConciergeList>() {
        @Override
        public ModelConciergeList createFromParcel(Parcel source) {
            return new ModelConciergeList(source);
        }

        @Override
        public ModelConciergeList[] newArray(int size) {
            return new ModelConciergeList[size];
        }
    };
}
