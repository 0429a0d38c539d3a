/*
 * Describes one building with an id, a name and its tenants, read from JSON and passed as a
 * Parcelable. The tenant list is written with writeList and rebuilt with TenantData's class
 * loader, so each tenant goes through its own parcelling.
 */
package com.dalteza.fusionapplication.data.model.response.changeBuilding;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BuildingData implements Parcelable {


    @SerializedName("id")
    public String id;

    @SerializedName("building_name")
    public String name;

    @SerializedName("tenants")
    public ArrayList<TenantData> tenants;


    public BuildingData()
    {
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order here is id, name, tenants; the Parcel constructor reads in the same order.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeList(this.tenants);
    }

    /**
     * Private and reached only through CREATOR; a fresh tenant list is filled, so a null list
     * written out comes back empty.
     */
    private BuildingData(Parcel in)
    {
        this.id = in.readString();
        this.name = in.readString();
        this.tenants = new ArrayList<>();
        in.readList(this.tenants, TenantData.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<BuildingData> CREATOR = new Parcelable.Creator<BuildingData>()
    {
        @Override
        public BuildingData createFromParcel(Parcel source)
        {
            return new BuildingData(source);
        }

        @Override
        public BuildingData[] newArray(int size)
        {
            return new BuildingData[size];
        }
    };
}
