/*
 * Top-level response holding a status, a message and the list of request groups, passed between
 * components as a Parcelable. The Parcel constructor reads status, message and listTSR in the same
 * order writeToParcel writes them. TSRListAdapter uses listTSR to count its rows and to find the
 * last row, so that list must not be null when an adapter is attached.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TSRModel implements Parcelable
{
    public String status;
    public String message;
    public ArrayList<TSRListModel> listTSR;

    public TSRModel(Parcel in)
    {
        status      = in.readString();
        message     = in.readString();
        // TSRListModel's class loader lets each group, and through it each nested request, be
        // rebuilt from the parcel.
        listTSR     = in.readArrayList(TSRListModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeList(listTSR);
    }

    public TSRModel()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Creator<TSRModel> CREATOR = new Creator<TSRModel>()
    {
        @Override
        public TSRModel createFromParcel(Parcel in)
        {
            return new TSRModel(in);
        }

        @Override
        public TSRModel[] newArray(int size)
        {
            return new TSRModel[size];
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

    public void setListTSR(List<TSRListModel> listTSR) {
        // A null argument stays null; otherwise the items are copied into a new ArrayList.
        this.listTSR = listTSR == null ? null : new ArrayList<>(listTSR);
    }
}
