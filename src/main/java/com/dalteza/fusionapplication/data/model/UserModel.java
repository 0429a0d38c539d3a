/*
 * Holds a user's account, contact and preference fields and moves them between Android components
 * as a Parcelable. The Parcel constructor must read in the order writeToParcel writes.
 * canToggleBuilding is stored as an int through StringUtils.
 */
package com.dalteza.fusionapplication.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;

public class UserModel implements Parcelable {

    public String authToken;
    public String name;
    public String firstName;
    public String lastName;
    public String mobilePrefix;
    public int mobileMin;
    public int mobileMax;
    public String mobileNumber;
    public String emailAddress;
    /**
     * New instances start at "0", but the Parcel constructor overwrites it with whatever value was
     * written.
     */
    public String isEmailValidated = "0";
    public String deviceID;
    public String isEmailChecked;
    public String isSMSChecked;
    public String isNotificationChecked;
    public String isMenuPresent;
    public ArrayList<String> domainList;

    public Boolean canToggleBuilding = false;

    /**
     * True when StringUtils.isNotEmpty accepts emailAddress.
     */
    public boolean hasEmailAddress() {
        return StringUtils.isNotEmpty(emailAddress);
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }
        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    public UserModel(Parcel in) {
        authToken = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        mobilePrefix = in.readString();
        mobileMin = in.readInt();
        mobileMax = in.readInt();
        mobileNumber = in.readString();
        emailAddress = in.readString();
        deviceID = in.readString();
        // domainList is written as a list of strings and read back with the String class loader.
        domainList = in.readArrayList(String.class.getClassLoader());
        isEmailChecked = in.readString();
        isSMSChecked = in.readString();
        isNotificationChecked = in.readString();
        isMenuPresent = in.readString();
        // Read after isMenuPresent, not at its declared position, matching the writer's order.
        isEmailValidated = in.readString();
        // Paired with StringUtils.toInt in writeToParcel.
        canToggleBuilding = StringUtils.toBoolean(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authToken);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(mobilePrefix);
        dest.writeInt(mobileMin);
        dest.writeInt(mobileMax);
        dest.writeString(mobileNumber);
        dest.writeString(emailAddress);
        dest.writeString(deviceID);
        dest.writeList(domainList);
        dest.writeString(isEmailChecked);
        dest.writeString(isSMSChecked);
        dest.writeString(isNotificationChecked);
        dest.writeString(isMenuPresent);
        dest.writeString(isEmailValidated);
        dest.writeInt(StringUtils.toInt(canToggleBuilding));
    }

    /**
     * Starts domainList as an empty list so callers can add domains without creating it first.
     */
    public UserModel() {
        domainList = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
