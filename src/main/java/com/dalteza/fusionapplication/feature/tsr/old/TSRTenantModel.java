/*
 * Holds a tenant's name, hash and id and passes them between components as a Parcelable.
 * writeToParcel writes name, hash and id in that order, and the Parcel constructor reads them back
 * in the same order. The order of the setters does not matter, but the order in the two parcel
 * methods must match exactly.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

public class TSRTenantModel implements Parcelable
{
    public String tenantName;
    public String tenantHash;
    public String tenantID;

    /**
     * Reads name, hash, id, the same order as writeToParcel; any new field must be added at the
     * same position in both methods.
     */
    public TSRTenantModel(Parcel in)
    {
        tenantName  = in.readString();
        tenantHash  = in.readString();
        tenantID    = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(tenantName);
        dest.writeString(tenantHash);
        dest.writeString(tenantID);
    }

    public TSRTenantModel()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TSRTenantModel> CREATOR = new Creator<TSRTenantModel>()
    {
        @Override
        public TSRTenantModel createFromParcel(Parcel in)
        {
            return new TSRTenantModel(in);
        }

        @Override
        public TSRTenantModel[] newArray(int size)
        {
            return new TSRTenantModel[size];
        }
    };

    public void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setTenantHash(String tenantHash) {
        this.tenantHash = tenantHash;
    }
}
