/*
 * Holds one menu tile as Gson reads it from JSON, with snake_case keys mapped by SerializedName,
 * and carries it between components as a Parcelable. writeToParcel and the Parcel constructor move
 * the fields in one fixed order: strings and ints, then the nested MenuParamsModel, then isHidden.
 * Any field added to one side must go in the same place on the other, or every later read is
 * shifted. FragmentMenu reads the visibility, blank-tile and width fields and can rewrite
 * tileColumnWidth.
 */
package com.dalteza.fusionapplication.feature.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuModel implements Parcelable {

    public String id;

    public String action;

    public int order;

    @SerializedName("available_tenant")
    public String availableTenant;

    public String title;

    @SerializedName("version_from")
    public String versionFrom;

    @SerializedName("version_to")
    public String versionTo;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("colour1")
    public String tileColor1;

    @SerializedName("colour2")
    public String tileColor2;

    @SerializedName("grid_column_width")
    public int tileColumnWidth;

    @SerializedName("is_blank_tile")
    public int isBlankTile;

    public MenuParamsModel params;

    @SerializedName("is_hidden")
    public int isHidden;

    public MenuModel() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(action);
        dest.writeInt(order);
        dest.writeString(availableTenant);
        dest.writeString(title);
        dest.writeString(versionFrom);
        dest.writeString(versionTo);
        dest.writeString(iconUrl);
        dest.writeString(tileColor1);
        dest.writeString(tileColor2);
        dest.writeInt(tileColumnWidth);
        dest.writeInt(isBlankTile);
        dest.writeParcelable(params, flags);
        dest.writeInt(isHidden);
    }

    protected MenuModel(Parcel parcel) {
        id = parcel.readString();
        action = parcel.readString();
        order = parcel.readInt();
        availableTenant = parcel.readString();
        title = parcel.readString();
        versionFrom = parcel.readString();
        versionTo = parcel.readString();
        iconUrl = parcel.readString();
        tileColor1 = parcel.readString();
        tileColor2 = parcel.readString();
        tileColumnWidth = parcel.readInt();
        isBlankTile = parcel.readInt();
        // MenuParamsModel's class loader lets its CREATOR be found. A null params written by
        // writeParcelable reads back as null.
        params = parcel.readParcelable(MenuParamsModel.class.getClassLoader());
        isHidden = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MenuModel> CREATOR = new Parcelable.Creator<MenuModel>() {
        @Override
        public MenuModel createFromParcel(Parcel parcel) {
            return new MenuModel(parcel);
        }

        @Override
        public MenuModel[] newArray(int i) {
            return new MenuModel[i];
        }
    };

}
