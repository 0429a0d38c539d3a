/*
 * Carries the fields of a news article and lets it travel between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR wraps that constructor for the framework. The no-argument constructor together
 * with the setters builds an instance field by field.
 */
package com.dalteza.fusionapplication.feature.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.model.ExternalLinks;
import com.dalteza.fusionapplication.data.model.response.LinkResponse;

import java.util.ArrayList;
import java.util.List;

public class ArticleModel implements Parcelable {
    public String id;
    public String title;
    public String subTitle;
    public String body;
    public String viewCount;
    public String image;
    public ArrayList<String> listImages;
    public LinkResponse link;
    public String readMoreLabel;
    public String videoUrl;
    public String moreInfoLabel;
    public ExternalLinks externalLinks;

    /**
     * Each field must be read in the same order and with the same type as writeToParcel writes it.
     * Adding a field means changing both methods, or every value after it is misread.
     */
    public ArticleModel(Parcel in) {
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        body = in.readString();
        viewCount = in.readString();
        image = in.readString();
        // String's class loader is enough because the list holds only strings.
        listImages = in.readArrayList(String.class.getClassLoader());
        link = in.readParcelable(LinkResponse.class.getClassLoader());
        readMoreLabel = in.readString();
        videoUrl = in.readString();
        moreInfoLabel = in.readString();
        externalLinks = in.readParcelable(ExternalLinks.class.getClassLoader());
    }

    /**
     * Leaves every field null until the setters fill it in.
     */
    public ArticleModel() {
    }

    public static final Creator<ArticleModel> CREATOR = new Creator<ArticleModel>() {
        @Override
        public ArticleModel createFromParcel(Parcel in) {
            return new ArticleModel(in);
        }

        @Override
        public ArticleModel[] newArray(int size) {
            return new ArticleModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(body);
        dest.writeString(viewCount);
        dest.writeString(image);
        // Written as a generic list and read back by readArrayList, so a null list comes back as
        // null.
        dest.writeList(listImages);
        dest.writeParcelable(link, flags);
        dest.writeString(readMoreLabel);
        dest.writeString(videoUrl);
        dest.writeString(moreInfoLabel);
        dest.writeParcelable(externalLinks, flags);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setListImages(List<String> listImages) {
        // The list is copied into a new ArrayList, which the field type needs. Later changes to
        // the caller's list do not show here, and null stays null.
        this.listImages = listImages == null ? null : new ArrayList<>(listImages);
    }

    public void setLink(LinkResponse link) {
        this.link = link;
    }

    public void setReadMoreLabel(String readMoreLabel) {
        this.readMoreLabel = readMoreLabel;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setMoreInfoLabel(String moreInfoLabel) {
        this.moreInfoLabel = moreInfoLabel;
    }

    public void setExternalLinks(ExternalLinks externalLinks) {
        this.externalLinks = externalLinks;
    }
}
