/*
 * Holds the params object of a menu item as Gson reads it from JSON, and carries it as a
 * Parcelable. FragmentMenu uses category to clear badges and the quick-link pair to place quick
 * links. The private constructor and writeToParcel move the fields in one fixed order, with the
 * boolean written as 1 or 0. Both sides must change together, or later fields are read from the
 * wrong place.
 */
package com.dalteza.fusionapplication.feature.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuParamsModel implements Parcelable {

    public String name;

    public String url;

    public String icon;

    /**
     * When it holds text, FragmentMenu clears badges by this category instead of by the item's
     * action.
     */
    public String category;

    public String location;

    @SerializedName("no_header")
    public String noHeader;

    @SerializedName("android_schema")
    public String androidSchema;

    @SerializedName("android_url")
    public String androidUrl;

    public String integration;

    @SerializedName("navigation_title")
    public String navigationTitle;

    @SerializedName("coming_soon")
    public String comingSoon;

    @SerializedName("hide_secondtab")
    public boolean hideSecondtab;

    /**
     * Only the string "1" enables the quick link. FragmentMenu then maps the item's index to
     * quicklinkPosition.
     */
    public String quicklinkEnabled;
    public String quicklinkPosition;

    private MenuParamsModel(Parcel p) {
        this.name = p.readString();
        this.url = p.readString();
        this.icon = p.readString();
        this.category = p.readString();
        this.location = p.readString();
        this.noHeader = p.readString();
        this.androidSchema = p.readString();
        this.androidUrl = p.readString();
        this.integration = p.readString();
        this.navigationTitle = p.readString();
        this.comingSoon = p.readString();
        // Any non-zero value reads back as true, matching the 1 or 0 that writeToParcel writes.
        this.hideSecondtab = p.readByte() != 0;
        this.quicklinkEnabled = p.readString();
        this.quicklinkPosition = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.icon);
        dest.writeString(this.category);
        dest.writeString(this.location);
        dest.writeString(this.noHeader);
        dest.writeString(this.androidSchema);
        dest.writeString(this.androidUrl);
        dest.writeString(this.integration);
        dest.writeString(this.navigationTitle);
        dest.writeString(this.comingSoon);
        // Written as 1 or 0 and read back by the constructor as non-zero for true.
        dest.writeInt(this.hideSecondtab ? 1 : 0);
        dest.writeString(this.quicklinkEnabled);
        dest.writeString(this.quicklinkPosition);
    }

    public static final Parcelable.Creator<MenuParamsModel> CREATOR = new Parcelable.Creator<MenuParamsModel>() {
        @Override
        public MenuParamsModel createFromParcel(Parcel source) {
            return new MenuParamsModel(source);
        }

        @Override
        public MenuParamsModel[] newArray(int size) {
            return new MenuParamsModel[size];
        }
    };
}
