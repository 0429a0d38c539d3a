/*
 * One tenant with an id, an internal name and an optional display name, read from JSON and passed
 * as a Parcelable, usually inside a BuildingData tenant list. getDisplayOrName picks the label to
 * show, preferring displayName.
 */
package com.dalteza.fusionapplication.data.model.response.changeBuilding;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.utility.StringUtils;

import com.google.gson.annotations.SerializedName;

public class TenantData implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("tenant_name")
    public String name;

    /**
     * Optional label; when it is empty, getDisplayOrName falls back to name.
     */
    @SerializedName("display_name")
    public String displayName;

    public TenantData()
    {
    }

    /**
     * Returns displayName when StringUtils.isNotEmpty accepts it. Otherwise returns name, which
     * may itself be null.
     */
    public String getDisplayOrName() {
        return StringUtils.isNotEmpty(displayName) ? displayName : name;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes id, name, displayName; the Parcel constructor reads in this same order, so adding
        // a field means changing both places identically.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    /**
     * Reads in the same order writeToParcel writes: id, then name, then displayName.
     */
    private TenantData(Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.displayName = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<TenantData> CREATOR = new Parcelable.Creator<TenantData>()
    {
        @Override
        public TenantData createFromParcel(Parcel source)
        {
            return new TenantData(source);
        }

        @Override
        public TenantData[] newArray(int size)
        {
            return new TenantData[size];
        }
    };
}
