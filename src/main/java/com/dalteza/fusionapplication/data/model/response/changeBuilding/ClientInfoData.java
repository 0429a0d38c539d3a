/*
 * Top of a client, building, tenant hierarchy: a client name plus the buildings under the JSON key
 * buildings, passed as a Parcelable that parcels each BuildingData in turn.
 */
package com.dalteza.fusionapplication.data.model.response.changeBuilding;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClientInfoData implements Parcelable {


    @SerializedName("name")
    public String clientName;

    @SerializedName("buildings")
    public ArrayList<BuildingData> buildings;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.clientName);
        dest.writeList(this.buildings);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads clientName, then the building list, matching writeToParcel; it is private, so only
     * CREATOR builds instances in app code.
     */
    private ClientInfoData(Parcel in)
    {
        this.clientName = in.readString();
        this.buildings = new ArrayList<>();
        in.readList(this.buildings, BuildingData.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClientInfoData> CREATOR = new Parcelable.Creator<ClientInfoData>()
    {
        @Override
        public ClientInfoData createFromParcel(Parcel source)
        {
            return new ClientInfoData(source);
        }

        @Override
        public ClientInfoData[] newArray(int size)
        {
            return new ClientInfoData[size];
        }
    };
}
