/*
 * Groups service requests under a title and passes them between components as a Parcelable,
 * writing the title and then the list and reading them back in that order. TSRListAdapter shows
 * the title and counts the nested list of the first element in listTSRData.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TSRListModel implements Parcelable
{
    public String tsrTitle;
    public ArrayList<TSRListDataModel> listTSRData;

    public TSRListModel()
    {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(tsrTitle);
        dest.writeList(listTSRData);

    }

    public TSRListModel(Parcel in)
    {
        tsrTitle        = in.readString();
        // The element class's loader lets each TSRListDataModel be rebuilt; a null list written by
        // writeList reads back as null.
        listTSRData     = in.readArrayList(TSRListDataModel.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TSRListModel> CREATOR = new Creator<TSRListModel>()
    {
        @Override
        public TSRListModel createFromParcel(Parcel in)
        {
            return new TSRListModel(in);
        }

        @Override
        public TSRListModel[] newArray(int size)
        {
            return new TSRListModel[size];
        }
    };

    public void setTsrTitle(String tsrTitle) {
        this.tsrTitle = tsrTitle;
    }

    public void setListTSRData(List<TSRListDataModel> listTSRData) {
        // A null argument stays null; otherwise the items are copied into a new ArrayList.
        this.listTSRData = listTSRData == null ? null : new ArrayList<>(listTSRData);
    }
}
