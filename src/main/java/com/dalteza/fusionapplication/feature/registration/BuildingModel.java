/*
 * Carries one building from the client's building list and crosses screens as a Parcel. Screens
 * read the public fields, which are also written through the setters. writeToParcel and the Parcel
 * constructor must move the values in the same fixed order: four strings, then the PIN flag as an
 * int.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One building of a state in getClientBuildings (filled by ApiResponseParser.parseBuilding).
 */
public class BuildingModel implements Parcelable {

	public String buildingID;
	public String buildingName;
	public String state;
	public String country;
	public boolean pinEnabled;

	public BuildingModel() {
	}

	/**
	 * Reads the values in exactly the order writeToParcel writes them. A field added to one side
	 * must go in the same place on the other, or later values land in the wrong fields. Any
	 * nonzero int reads back as pinEnabled true.
	 */
	protected BuildingModel(Parcel in) {
		buildingID = in.readString();
		buildingName = in.readString();
		state = in.readString();
		country = in.readString();
		pinEnabled = in.readInt() != 0;
	}

	/**
	 * Android looks up CREATOR to rebuild a BuildingModel from a parcel, for example when it is
	 * read back out of an Intent extra or a Bundle.
	 */
	public static final Creator<BuildingModel> CREATOR = new Creator<BuildingModel>() {
		@Override
		public BuildingModel createFromParcel(Parcel in) {
			return new BuildingModel(in);
		}

		@Override
		public BuildingModel[] newArray(int size) {
			return new BuildingModel[size];
		}
	};

	public void setBuildingID(String buildingID) {
		this.buildingID = buildingID;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPinEnabled(boolean pinEnabled) {
		this.pinEnabled = pinEnabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(buildingID);
		dest.writeString(buildingName);
		dest.writeString(state);
		dest.writeString(country);
		// The boolean goes out as 1 or 0 because the constructor reads it back as an int.
		dest.writeInt(pinEnabled ? 1 : 0);
	}
}
