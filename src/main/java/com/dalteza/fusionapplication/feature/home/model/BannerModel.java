/*
 * Holds one home-screen banner as filled by Gson from the JSON key named in each annotation, and
 * carries it between Android components as a Parcelable. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor, so the two lists must always change together.
 */
package com.dalteza.fusionapplication.feature.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.model.response.LinkResponse;

import com.google.gson.annotations.SerializedName;

public class BannerModel implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("image")
    public String imageURL;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("button_text")
    public String buttonText;

    @SerializedName("link")
    public LinkResponse link;

    @SerializedName("text_left")
    public String textLeft;

    @SerializedName("text_right")
    public String textRight;

    @SerializedName("item_category")
    public String itemCategory;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("use_weblink")
    public boolean useWeblink;

    @SerializedName("use_internal_browser")
    public boolean useInternalBrowser;

    @SerializedName("link_address")
    public String linkAddress;

    public BannerModel() {
    }

    /**
     * Reads fields by position only, so adding, removing or reordering a field here without the
     * same change in writeToParcel shifts every later value into the wrong field.
     */
    protected BannerModel(Parcel in) {
        id = in.readString();
        imageURL = in.readString();
        title = in.readString();
        text = in.readString();
        buttonText = in.readString();
        // The nested link is read with LinkResponse's class loader so its own CREATOR can be
        // found, and it reads back as null when null was written.
        link = in.readParcelable(LinkResponse.class.getClassLoader());
        textLeft = in.readString();
        textRight = in.readString();
        itemCategory = in.readString();
        videoUrl = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        useWeblink = in.readByte() != 0;
        useInternalBrowser = in.readByte() != 0;
        linkAddress = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances, and newArray only allocates
     * an array of null slots.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageURL);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(buttonText);
        dest.writeParcelable(link, flags);
        dest.writeString(textLeft);
        dest.writeString(textRight);
        dest.writeString(itemCategory);
        dest.writeString(videoUrl);
        dest.writeByte((byte) (useWeblink ? 1 : 0));
        dest.writeByte((byte) (useInternalBrowser ? 1 : 0));
        dest.writeString(linkAddress);
    }
}
