/*
 * This is a plain holder of the building info reply, with public fields and setters that the
 * parser fills. It is Parcelable so that each building info tab can receive it in its arguments
 * bundle. The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * Adding, removing or moving a field needs the same change in both, or every later field is read
 * from the wrong slot.
 */
package com.dalteza.fusionapplication.feature.buildinginfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.Gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The buildinginfo reply as ApiResponseParser.parseBuildingInfo fills it: the tabs to show, each
 * tab's title, and the content of the directory, amenities (gallery), map and contacts tabs.
 */
public class BuildingInfoModel implements Parcelable {

    public String status;
    public String message;
    public String buildingName;
    public String bannerImage;
    public String title;
    /**
     * The tabs to show; after parcelling it is null if it was null before.
     */
    public List<String> tabs;
    /**
     * This field is initialised here because the Parcel constructor reads into it with readMap,
     * which needs an existing map. Field initialisers run before the constructor body.
     */
    public HashMap<String, String> tabTitles = new HashMap<>();
    public String overview;
    public String highlight;
    /**
     * The Directory tab (FragmentAbout) shows these entries, using tenantName when present and
     * name otherwise.
     */
    public List<ModelKeyContacts> listDirectory;
    public ArrayList<Gallery> gallery;
    /**
     * Latitude and longitude are kept as strings; FragmentMap puts them unchanged into a geo: URI.
     */
    public String lat;
    public String lng;
    public String address;
    public String city;
    public String country;
    /**
     * The Contacts tab (FragmentLeasing) shows these, with a tappable e-mail address on each row.
     */
    public List<ModelKeyContacts> listKeyContacts;
    public String leasingPhoto;
    /**
     * eMail, phone and name below are the leasing contact that FragmentLeasing shows under the key
     * contacts.
     */
    public String eMail;
    public String phone;
    public String name;

    public BuildingInfoModel() {
    }

    /**
     * A list that was written as null is read back as null by createStringArrayList and
     * createTypedArrayList, which is why the tab fragments check the lists for null.
     */
    protected BuildingInfoModel(Parcel in) {
        status = in.readString();
        message = in.readString();
        buildingName = in.readString();
        bannerImage = in.readString();
        title = in.readString();
        tabs = in.createStringArrayList();
        // The String class loader is enough because the map's keys and values are strings.
        in.readMap(tabTitles, String.class.getClassLoader());
        overview = in.readString();
        highlight = in.readString();
        listDirectory = in.createTypedArrayList(ModelKeyContacts.CREATOR);
        gallery = in.createTypedArrayList(Gallery.CREATOR);
        lat = in.readString();
        lng = in.readString();
        address = in.readString();
        city = in.readString();
        country = in.readString();
        listKeyContacts = in.createTypedArrayList(ModelKeyContacts.CREATOR);
        leasingPhoto = in.readString();
        eMail = in.readString();
        phone = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        dest.writeString(buildingName);
        dest.writeString(bannerImage);
        dest.writeString(title);
        // writeStringList and writeTypedList accept null lists and mark them, so an unset list
        // survives the round trip as null rather than empty.
        dest.writeStringList(tabs);
        dest.writeMap(tabTitles);
        dest.writeString(overview);
        dest.writeString(highlight);
        dest.writeTypedList(listDirectory);
        dest.writeTypedList(gallery);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeTypedList(listKeyContacts);
        dest.writeString(leasingPhoto);
        dest.writeString(eMail);
        dest.writeString(phone);
        dest.writeString(name);
    }

    /**
     * The parcel holds no file descriptors, so there are no special contents to report.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The tab fragments' getParcelable calls rebuild the model through this creator.
     */
    public static final Creator<BuildingInfoModel> CREATOR = new Creator<BuildingInfoModel>() {
        @Override
        public BuildingInfoModel createFromParcel(Parcel in) {
            return new BuildingInfoModel(in);
        }

        @Override
        public BuildingInfoModel[] newArray(int size) {
            return new BuildingInfoModel[size];
        }
    };

    /**
     * Only status has a getter; the other fields are read directly, since they are public.
     */
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setMessage(String message) { this.message = message; }
    public void setBuildingName(String buildingName) { this.buildingName = buildingName; }
    public void setBannerImage(String bannerImage) { this.bannerImage = bannerImage; }
    public void setTitle(String title) { this.title = title; }
    public void setTabs(List<String> tabs) { this.tabs = tabs; }
    public void setTabTitles(HashMap<String, String> tabTitles) { this.tabTitles = tabTitles; }
    public void setOverview(String overview) { this.overview = overview; }
    public void setHighlight(String highlight) { this.highlight = highlight; }
    public void setListDirectory(List<ModelKeyContacts> listDirectory) { this.listDirectory = listDirectory; }
    /**
     * The list is copied into an ArrayList because the field is an ArrayList for writeTypedList
     * and createTypedArrayList. Later changes to the caller's list therefore do not reach the
     * model. The argument must not be null, since new ArrayList<>(null) throws.
     */
    public void setGallery(List<Gallery> gallery) { this.gallery = new ArrayList<>(gallery); }
    public void setLat(String lat) { this.lat = lat; }
    public void setLng(String lng) { this.lng = lng; }
    public void setAddress(String address) { this.address = address; }
    public void setCity(String city) { this.city = city; }
    public void setCountry(String country) { this.country = country; }
    public void setListKeyContacts(List<ModelKeyContacts> listKeyContacts) { this.listKeyContacts = listKeyContacts; }
    public void setLeasingPhoto(String leasingPhoto) { this.leasingPhoto = leasingPhoto; }
    public void setEMail(String eMail) { this.eMail = eMail; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setName(String name) { this.name = name; }
}
