/*
 * Parcelable holder for one company: ID, floor, name, display name, a pin flag and a list of
 * domain strings. writeToParcel and the parcel constructor handle the fields in the same order,
 * including the domain list before the flag, and that order must stay identical on both sides.
 * getDisplayName picks the name to show.
 */
package com.dalteza.fusionapplication.feature.registration;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.utility.StringUtils;

import java.util.ArrayList;

public class CompanyModel implements Parcelable {

	public String companyID;
	public String floor;
	public String companyName;
	public String companyDisplayName;
	public boolean tenancyPinEnabled;
	public ArrayList<String> domainList;

	/**
	 * Reads fields in exactly the order writeToParcel wrote them; changing one side alone misreads
	 * every later field.
	 */
	protected CompanyModel(Parcel in) {
		companyID = in.readString();
		floor = in.readString();
		companyName = in.readString();
		companyDisplayName = in.readString();
		domainList = in.readArrayList(String.class.getClassLoader());
		// The boolean travels as an int, and any nonzero value reads as true.
		tenancyPinEnabled = in.readInt() != 0;
	}

	public static final Creator<CompanyModel> CREATOR = new Creator<CompanyModel>() {
		@Override
		public CompanyModel createFromParcel(Parcel in) {
			return new CompanyModel(in);
		}

		@Override
		public CompanyModel[] newArray(int size) {
			return new CompanyModel[size];
		}
	};

	/**
	 * Prefers the display name, falls back to the company name and returns null when neither has
	 * text; for example, an empty display name with name "North" gives "North".
	 */
	public String getDisplayName() {

		if (StringUtils.hasText(companyDisplayName)) {
			return companyDisplayName;
		} else if (StringUtils.hasText(companyName)) {
			return companyName;
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(companyID);
		dest.writeString(floor);
		dest.writeString(companyName);
		dest.writeString(companyDisplayName);
		dest.writeList(domainList);
		dest.writeInt(tenancyPinEnabled ? 1 : 0);
	}

	/**
	 * Starts with an empty domain list, so getDomainList is non-null until the field is
	 * reassigned.
	 */
	public CompanyModel() {
		domainList = new ArrayList<>();
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCompanyDisplayName(String companyDisplayName) {
		this.companyDisplayName = companyDisplayName;
	}

	public void setTenancyPinEnabled(boolean tenancyPinEnabled) {
		this.tenancyPinEnabled = tenancyPinEnabled;
	}

	/**
	 * Returns the field itself, so callers modify this model's list.
	 */
	public ArrayList<String> getDomainList() {
		return domainList;
	}
}
