/*
 * Holds one app configuration entry read from JSON by Gson and passed between Android components
 * as a Parcelable. Gson fills fields by the JSON keys given in the annotations or by field name;
 * writeToParcel and the Parcel constructor must keep the same field order, which differs from the
 * declaration order.
 */
package com.dalteza.fusionapplication.data.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfiguration implements Parcelable
{

    /**
     * Filled from the JSON key coffee_details, not from a key matching the field name.
     */
    @SerializedName("coffee_details")
    public String orderingEndpoint;

    public String name;

    @SerializedName("clientids")
    public String clientIds;

    @SerializedName("isdefault")
    public boolean isDefault;

    /**
     * countryCode, endpoint and name carry no annotation, so Gson matches them by field name.
     */
    public String countryCode;

    public String endpoint;


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.countryCode);
        dest.writeString(this.endpoint);
        dest.writeString(this.clientIds);
        dest.writeString(this.name);
        // The boolean travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderingEndpoint);
    }

    public AppConfiguration()
    {
    }

    protected AppConfiguration(Parcel in)
    {
        // Reads countryCode, endpoint, clientIds, name, isDefault, orderingEndpoint, exactly the
        // order writeToParcel writes them.
        this.countryCode = in.readString();
        this.endpoint = in.readString();
        this.clientIds = in.readString();
        this.name = in.readString();
        this.isDefault = in.readByte() != 0;
        this.orderingEndpoint = in.readString();
    }

    public static final Parcelable.Creator<AppConfiguration> CREATOR = new Parcelable.Creator<AppConfiguration>()
    {
        @Override
        public AppConfiguration createFromParcel(Parcel source)
        {
            return new AppConfiguration(source);
        }

        @Override
        public AppConfiguration[] newArray(int size)
        {
            return new AppConfiguration[size];
        }
    };
}
