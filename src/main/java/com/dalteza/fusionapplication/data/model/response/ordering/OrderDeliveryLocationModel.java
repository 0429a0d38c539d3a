/*
 * Describes a place an order can be delivered to, with its time slots, tenant office, extra cost,
 * custom fields and default marker, decoded by Gson and passed between Android components as a
 * Parcelable. writeToParcel and the protected constructor must keep the same seven-step order, and
 * CREATOR is how Android rebuilds it.
 */
package com.dalteza.fusionapplication.data.model.response.ordering;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDeliveryLocationModel implements Serializable, Parcelable {

    public String id, name;

    @SerializedName("delivery_times")
    public ArrayList<OrderDeliveryTimesModel> deliveryTimes;

    @SerializedName("to_tenants_office")
    public String tenantOffice;

    @SerializedName("additional_cost")
    public String additionalCost;

    @SerializedName("custom_fields")
    public ArrayList<OrderAdditionalFieldsModel> additionalFields;

    @SerializedName("is_default")
    public String isDefaultLocation;

    public OrderDeliveryLocationModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeList stores each element through Parcel's generic value writer, so list elements
        // must be parcelable or serializable.
        dest.writeList(this.deliveryTimes);
        dest.writeString(this.tenantOffice);
        dest.writeString(this.additionalCost);
        dest.writeList(this.additionalFields);
        dest.writeString(this.isDefaultLocation);
    }

    protected OrderDeliveryLocationModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();

        // A fresh list is needed because readList fills a given list; a null list written by
        // writeList comes back empty here, not null.
        this.deliveryTimes = new ArrayList<>();
        in.readList(this.deliveryTimes, OrderDeliveryTimesModel.class.getClassLoader());

        this.tenantOffice = in.readString();
        this.additionalCost = in.readString();

        this.additionalFields = new ArrayList<>();
        in.readList(this.additionalFields, OrderAdditionalFieldsModel.class.getClassLoader());

        this.isDefaultLocation = in.readString();
    }

    public static final Parcelable.Creator<OrderDeliveryLocationModel> CREATOR = new Parcelable.Creator<OrderDeliveryLocationModel>() {
        @Override
        public OrderDeliveryLocationModel createFromParcel(Parcel source) {
            return new OrderDeliveryLocationModel(source);
        }

        @Override
        public OrderDeliveryLocationModel[] newArray(int size) {
            return new OrderDeliveryLocationModel[size];
        }
    };
}
