/*
 * Describes a single service request: status, id, update time, tenant, contact details, fault,
 * category and job text, a charge flag, a photo reference, a nested list of further requests of
 * the same type, and a feedback flag. It is passed between components as a Parcelable, with the
 * Parcel constructor reading fields in exactly the order writeToParcel writes them. Because list
 * holds objects of this same class, a parcel can carry a tree of requests, and each nested item is
 * rebuilt through the same constructor. The screens shown read list from the first entry of a
 * group to count requests and read the string fields directly to bind rows.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TSRListDataModel implements Parcelable
{
    public String tsrStatus;
    public String tsrID;
    public String tsrLastUpdated;
    public String tenant;
    public String suite;
    public String requestedBy;
    public String phone;
    public String email;
    /**
     * TenantRequestAdapter shows only the category when this equals "_NO_SubCategory_" in any
     * case, and otherwise shows "category - fault".
     */
    public String fault;
    public String moreInfo;
    public String type;
    public String jobDetails;
    /**
     * An empty string hides the reference text in TenantRequestAdapter; any other value is
     * formatted into its label.
     */
    public String customerRef;
    public String category;
    /**
     * Only the exact string "1" shows the recharge label in TenantRequestAdapter.
     */
    public String tenantCharge;
    /**
     * An empty string hides the row image in TenantRequestAdapter; any other value is loaded as
     * the image and opens a popup when tapped.
     */
    public String photo;
    /**
     * Holds requests nested under this one; TSRListAdapter counts this list on the first entry of
     * each group to fill its badge.
     */
    public ArrayList<TSRListDataModel> list;
    /**
     * When this equals "1" in any case, TenantRequestAdapter shows a feedback label that opens the
     * feedback screen.
     */
    public String requires_nps;

    /**
     * Reads in the same order writeToParcel writes: the sixteen strings in field order, then the
     * nested list, then requires_nps last. Any field added must go in the same place in both
     * methods, or every later value is read into the wrong field.
     */
    public TSRListDataModel(Parcel in)
    {
        tsrStatus       = in.readString();
        tsrID           = in.readString();
        tsrLastUpdated  = in.readString();
        tenant          = in.readString();
        suite           = in.readString();
        requestedBy     = in.readString();
        phone           = in.readString();
        email           = in.readString();
        fault           = in.readString();
        moreInfo        = in.readString();
        type            = in.readString();
        jobDetails      = in.readString();
        customerRef     = in.readString();
        category        = in.readString();
        tenantCharge    = in.readString();
        photo           = in.readString();
        // The class loader of this same class lets each nested element be rebuilt by this
        // constructor, which allows nesting to any depth.
        list            = in.readArrayList(TSRListDataModel.class.getClassLoader());
        requires_nps   = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(tsrStatus);
        dest.writeString(tsrID);
        dest.writeString(tsrLastUpdated);
        dest.writeString(tenant);
        dest.writeString(suite);
        dest.writeString(requestedBy);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fault);
        dest.writeString(moreInfo);
        dest.writeString(type);
        dest.writeString(jobDetails);
        dest.writeString(customerRef);
        dest.writeString(category);
        dest.writeString(tenantCharge);
        dest.writeString(photo);
        dest.writeList(list);
        dest.writeString(requires_nps);
    }

    public TSRListDataModel()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TSRListDataModel> CREATOR = new Creator<TSRListDataModel>()
    {
        @Override
        public TSRListDataModel createFromParcel(Parcel in)
        {
            return new TSRListDataModel(in);
        }

        @Override
        public TSRListDataModel[] newArray(int size)
        {
            return new TSRListDataModel[size];
        }
    };

    public void setTsrStatus(String tsrStatus) {
        this.tsrStatus = tsrStatus;
    }

    public void setTsrID(String tsrID) {
        this.tsrID = tsrID;
    }

    public void setTsrLastUpdated(String tsrLastUpdated) {
        this.tsrLastUpdated = tsrLastUpdated;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJobDetails(String jobDetails) {
        this.jobDetails = jobDetails;
    }

    public void setCustomerRef(String customerRef) {
        this.customerRef = customerRef;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTenantCharge(String tenantCharge) {
        this.tenantCharge = tenantCharge;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRequires_nps(String requires_nps) {
        this.requires_nps = requires_nps;
    }

    public void setList(List<TSRListDataModel> list) {
        // A null argument stays null; otherwise the items are copied into a new ArrayList, while
        // the elements themselves are the same objects.
        this.list = list == null ? null : new ArrayList<>(list);
    }
}
