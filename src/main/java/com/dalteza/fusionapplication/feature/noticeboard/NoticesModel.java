/*
 * Holds one notice as shown in a board row: type, label, title, description, posting date, contact
 * name, email and mobile, an id, and a set of external links. The adapter displays most of these
 * fields, and its analytics call uses the title and id. It is Parcelable with a fixed field order:
 * the Parcel constructor reads the nine strings and then the links in exactly the order
 * writeToParcel writes them, so any added field must go into both at the same position.
 */
package com.dalteza.fusionapplication.feature.noticeboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.model.ExternalLinks;

public class NoticesModel implements Parcelable {

    public String noticeType;
    public String label;
    public String title;
    public String description;
    public String postedDate;
    public String name;
    public String email;
    public String mobile;
    public String noticeId;
    public ExternalLinks externalLinks;

    public NoticesModel(Parcel in) {
        noticeType = in.readString();
        label = in.readString();
        title = in.readString();
        description = in.readString();
        postedDate = in.readString();
        name = in.readString();
        email = in.readString();
        mobile = in.readString();
        noticeId = in.readString();
        // Uses the ExternalLinks class loader so the nested parcelable can be recreated; a null
        // written by writeParcelable reads back as null.
        externalLinks = in.readParcelable(ExternalLinks.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(noticeType);
        dest.writeString(label);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(postedDate);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(noticeId);
        // Passes the caller's flags through to the nested ExternalLinks.
        dest.writeParcelable(externalLinks, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoticesModel> CREATOR = new Creator<NoticesModel>() {
        @Override
        public NoticesModel createFromParcel(Parcel in) {
            return new NoticesModel(in);
        }

        @Override
        public NoticesModel[] newArray(int size) {
            return new NoticesModel[size];
        }
    };

    public NoticesModel() {
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setExternalLinks(ExternalLinks externalLinks) {
        this.externalLinks = externalLinks;
    }
}
