/*
 * Holds the terms, privacy and vendor policy entries that Gson parses from JSON, carries them
 * across Android parcels and turns them into a Policies object. convertToPolicies maps each unit
 * through PolicyUnit.toPolicy and adds the caller's vendor policy list. The parcel constructor and
 * writeToParcel must keep the same field order: terms, privacy, vendor.
 */
package com.dalteza.fusionapplication.data.model.response.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.data.policy.Policy;
import com.dalteza.fusionapplication.data.policy.VendorPolicy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PolicyResponse implements Parcelable
{
    @SerializedName("terms")
    public PolicyUnit terms;

    @SerializedName("privacy")
    public PolicyUnit privacy;

    @SerializedName("vendor")
    public PolicyUnit vendor;

    public static final Creator<PolicyResponse> CREATOR = new Creator<PolicyResponse>()
    {
        @Override
        public PolicyResponse createFromParcel(Parcel in)
        {
            return new PolicyResponse(in);
        }

        @Override
        public PolicyResponse[] newArray(int size)
        {
            return new PolicyResponse[size];
        }
    };

    /**
     * Reads the three units in the order writeToParcel writes them. Swapping any two lines would
     * put a unit into the wrong field.
     */
    private PolicyResponse(Parcel in)
    {
        terms = in.readParcelable(PolicyUnit.class.getClassLoader());
        privacy = in.readParcelable(PolicyUnit.class.getClassLoader());
        vendor = in.readParcelable(PolicyUnit.class.getClassLoader());
    }

    /**
     * A missing unit becomes a null policy, and so does a unit whose id is empty, because toPolicy
     * then returns null. vendorPolicies goes straight to the Policies constructor.
     */
    public Policies convertToPolicies(List<VendorPolicy> vendorPolicies)
    {
        Policy termsPolicy = terms != null ? terms.toPolicy() : null;
        Policy privacyPolicy = privacy != null ? privacy.toPolicy() : null;
        Policy vendorPolicy = vendor != null ? vendor.toPolicy() : null;

        return new Policies(termsPolicy, privacyPolicy, vendorPolicy, vendorPolicies);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(terms, flags);
        dest.writeParcelable(privacy, flags);
        dest.writeParcelable(vendor, flags);
    }
}
