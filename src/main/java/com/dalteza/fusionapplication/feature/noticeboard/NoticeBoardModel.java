/*
 * Carries one notice board response: a status and message that the fragment checks for "success",
 * a title, header text and the list of notices. It is Parcelable, so the constructor that reads a
 * Parcel must read fields in exactly the order writeToParcel writes them; adding a field means
 * changing both in step.
 */
package com.dalteza.fusionapplication.feature.noticeboard;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoardModel implements Parcelable {

    public String status;
    public String message;
    public String title;
    public String headerText;
    public ArrayList<NoticesModel> listNotices;

    public NoticeBoardModel(Parcel in) {
        status = in.readString();
        message = in.readString();
        title = in.readString();
        headerText = in.readString();
        // The NoticesModel class loader lets each list element be rebuilt through
        // NoticesModel.CREATOR.
        listNotices = in.readArrayList(NoticesModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(headerText);
        dest.writeList(listNotices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoticeBoardModel> CREATOR = new Creator<NoticeBoardModel>() {
        @Override
        public NoticeBoardModel createFromParcel(Parcel in) {
            return new NoticeBoardModel(in);
        }

        @Override
        public NoticeBoardModel[] newArray(int size) {
            return new NoticeBoardModel[size];
        }
    };

    public NoticeBoardModel() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * Copies into a new ArrayList so later changes to the caller's list do not leak in; null stays
     * null, which the fragment treats as no notices.
     */
    public void setListNotices(List<NoticesModel> listNotices) {
        this.listNotices = listNotices == null ? null : new ArrayList<>(listNotices);
    }
}
