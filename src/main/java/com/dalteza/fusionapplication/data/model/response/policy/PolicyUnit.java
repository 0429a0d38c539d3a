/*
 * One policy entry, parsed by Gson and passed between Android components as a Parcelable. toPolicy
 * and toVendorPolicy build domain objects from the same six fields. Both return null when hasId
 * finds the id empty, so callers must handle null. The private constructor reads the parcel in
 * exactly the field order that writeToParcel writes it.
 */
package com.dalteza.fusionapplication.data.model.response.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.data.policy.VendorPolicy;
import com.dalteza.fusionapplication.utility.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolicyUnit implements Parcelable,Serializable
{
    @SerializedName("id")
    public String id;

    @SerializedName("url")
    public String url;

    @SerializedName("mandatory")
    public boolean mandatory;

    @SerializedName("enforce")
    public boolean enforce;

    @SerializedName("status")
    public String status;

    @SerializedName("title")
    public String title;

    public static final Creator<PolicyUnit> CREATOR = new Creator<PolicyUnit>()
    {
        @Override
        public PolicyUnit createFromParcel(Parcel in)
        {
            return new PolicyUnit(in);
        }

        @Override
        public PolicyUnit[] newArray(int size)
        {
            return new PolicyUnit[size];
        }
    };

    /**
     * Field order here mirrors writeToParcel: id, url, mandatory, enforce, status, title.
     */
    private PolicyUnit(Parcel in)
    {
        id = in.readString();
        url = in.readString();
        // The booleans cross the parcel as ints through StringUtils; toInt and toBoolean must
        // stay a matching pair.
        mandatory = StringUtils.toBoolean(in.readInt());
        enforce = StringUtils.toBoolean(in.readInt());
        status = in.readString();
        title = in.readString();
    }

    public Policy toPolicy()
    {
        return hasId() ? new Policy(id, url, mandatory, enforce, status, title) : null;
    }

    /**
     * Works the same way as toPolicy but also attaches the given vendorId, and returns null when
     * the id is empty.
     */
    public VendorPolicy toVendorPolicy(String vendorId)
    {
        return hasId() ? new VendorPolicy(id, url, mandatory, enforce, status, title, vendorId) : null;
    }

    public boolean hasId()
    {
        return StringUtils.isNotEmpty(id);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the two booleans as ints so that the constructor can read them back with readInt.
     * Keep this order aligned with the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(StringUtils.toInt(mandatory));
        dest.writeInt(StringUtils.toInt(enforce));
        dest.writeString(status);
        dest.writeString(title);
    }
}
