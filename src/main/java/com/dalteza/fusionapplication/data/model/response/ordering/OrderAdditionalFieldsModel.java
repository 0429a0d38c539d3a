/*
 * Holds one extra field attached to a delivery location (id, title, required flag, order, type)
 * and moves it between Android components as a Parcelable or through Java serialization;
 * OrderDeliveryLocationModel writes and reads lists of it.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrderAdditionalFieldsModel implements Serializable, Parcelable {

    public String id, title, required, order, type;

    public OrderAdditionalFieldsModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.required);
        dest.writeString(this.order);
        dest.writeString(this.type);
    }

    /**
     * Reads the five strings in the same order writeToParcel wrote them; reordering either side
     * shifts every value into the wrong field.
     */
    protected OrderAdditionalFieldsModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.required = in.readString();
        this.order = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<OrderAdditionalFieldsModel> CREATOR = new Parcelable.Creator<OrderAdditionalFieldsModel>() {
        @Override
        public OrderAdditionalFieldsModel createFromParcel(Parcel source) {
            return new OrderAdditionalFieldsModel(source);
        }

        @Override
        public OrderAdditionalFieldsModel[] newArray(int size) {
            return new OrderAdditionalFieldsModel[size];
        }
    };
}
