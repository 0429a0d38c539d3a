/*
 * Wraps the list of MenuModel items found under the JSON key appmenu so it can be parsed by Gson
 * and passed through a Parcel. The list is written with writeList and rebuilt with readList using
 * MenuModel's class loader.
 */
package com.dalteza.fusionapplication.data.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.feature.menu.MenuModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppMenuResponse implements Parcelable
{

    @SerializedName("appmenu")
    public ArrayList<MenuModel> menuList;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(this.menuList);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Private, so in app code only CREATOR builds instances; a fresh list is filled, and a null
     * list written by writeList comes back empty.
     */
    private AppMenuResponse(Parcel in)
    {
        this.menuList = new ArrayList<>();
        in.readList(this.menuList, MenuModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppMenuResponse> CREATOR = new Parcelable.Creator<AppMenuResponse>()
    {
        @Override
        public AppMenuResponse createFromParcel(Parcel source)
        {
            return new AppMenuResponse(source);
        }

        @Override
        public AppMenuResponse[] newArray(int size)
        {
            return new AppMenuResponse[size];
        }
    };
}
