/*
 * Holds the data for a service request form, namely status and message, three lists of tenants,
 * issues and request categories, and three extra strings, and lets Android pass it between
 * components as a Parcelable. The Parcel constructor reads values in exactly the order
 * writeToParcel writes them, and CREATOR builds instances and arrays from a Parcel. The list
 * setters copy their input, so later changes to the caller's list do not reach this model.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TSRFormModel implements Parcelable
{
    public String status;
    public String message;
    public String ignoreServiceCharge;
    public String tsrEmailOnlyUrl;
    public String tsrEmailOnlyLabel;
    public ArrayList<TSRCategory> listRequest;
    public ArrayList<TSRCategory> listIssue;
    public ArrayList<TSRTenantModel> listTenant;

    /**
     * Reads must stay in the same order as writeToParcel: status, message, tenants, issues,
     * requests, then the three strings. This order differs from the field declarations, so new
     * fields must be added at the same place in both methods.
     */
    public TSRFormModel(Parcel in)
    {
        status              = in.readString();
        message             = in.readString();
        // The element class's loader lets readArrayList rebuild the nested Parcelable items; a
        // null list written by writeList comes back as null.
        listTenant          = in.readArrayList(TSRTenantModel.class.getClassLoader());
        listIssue           = in.readArrayList(TSRCategory.class.getClassLoader());
        listRequest         = in.readArrayList(TSRCategory.class.getClassLoader());
        ignoreServiceCharge = in.readString();
        tsrEmailOnlyUrl     = in.readString();
        tsrEmailOnlyLabel   = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeList(listTenant);
        dest.writeList(listIssue);
        dest.writeList(listRequest);
        dest.writeString(ignoreServiceCharge);
        dest.writeString(tsrEmailOnlyUrl);
        dest.writeString(tsrEmailOnlyLabel);
    }

    public TSRFormModel()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TSRFormModel> CREATOR = new Creator<TSRFormModel>()
    {
        @Override
        public TSRFormModel createFromParcel(Parcel in)
        {
            return new TSRFormModel(in);
        }

        @Override
        public TSRFormModel[] newArray(int size)
        {
            return new TSRFormModel[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTsrEmailOnlyLabel(String tsrEmailOnlyLabel) {
        this.tsrEmailOnlyLabel = tsrEmailOnlyLabel;
    }

    public void setTsrEmailOnlyUrl(String tsrEmailOnlyUrl) {
        this.tsrEmailOnlyUrl = tsrEmailOnlyUrl;
    }

    public void setIgnoreServiceCharge(String ignoreServiceCharge) {
        this.ignoreServiceCharge = ignoreServiceCharge;
    }

    public void setListTenant(List<TSRTenantModel> listTenant) {
        // A null argument stays null instead of becoming an empty list; otherwise the list is
        // copied into a new ArrayList.
        this.listTenant = listTenant == null ? null : new ArrayList<>(listTenant);
    }

    public void setListIssue(List<TSRCategory> listIssue) {
        this.listIssue = listIssue == null ? null : new ArrayList<>(listIssue);
    }

    public void setListRequest(List<TSRCategory> listRequest) {
        this.listRequest = listRequest == null ? null : new ArrayList<>(listRequest);
    }
}
