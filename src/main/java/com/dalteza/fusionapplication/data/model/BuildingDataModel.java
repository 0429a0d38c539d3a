/*
 * Carries a wide set of building, tenant, vendor and user fields. Gson fills them from JSON, and
 * part of them move between Android components as a Parcelable. A Parcel has no field names, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order with
 * matching types. Fields left out of that pair come back at their Java defaults after
 * unparcelling. Booleans are stored as ints, some through StringUtils.toInt and toBoolean and some
 * as plain 1 or 0.
 */
package com.dalteza.fusionapplication.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalteza.fusionapplication.data.model.response.Category;
import com.dalteza.fusionapplication.data.model.response.DateFormats;
import com.dalteza.fusionapplication.data.model.response.HIDSettingToggle;
import com.dalteza.fusionapplication.data.model.response.ordering.VendorList;
import com.dalteza.fusionapplication.data.model.response.policy.PolicyResponse;
import com.dalteza.fusionapplication.feature.registration.CompanyModel;
import com.dalteza.fusionapplication.utility.StringUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BuildingDataModel implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<BuildingDataModel> CREATOR = new Creator<BuildingDataModel>() {
        @Override
        public BuildingDataModel createFromParcel(Parcel in) {
            return new BuildingDataModel(in);
        }

        @Override
        public BuildingDataModel[] newArray(int size) {
            return new BuildingDataModel[size];
        }
    };
    /**
     * regTermsText and regPrivacyText are filled only by Gson and are not written to the Parcel,
     * so both are null after a round trip.
     */
    public String regTermsText;
    public String regPrivacyText;
    public String status;
    public int statusCode;
    public String message;
    public String buildingID;
    public String buildingName;
    public String buildingAddress;
    public String buildingCity;
    public String buildingState;
    public String buildingPostCode;
    public String buildingCountry;
    public String buildingURI;
    public String buildingTenantServiceURI;
    public String conciergeURL;
    public String buildingLatitude;
    public String buildingLongitude;
    public String leaseContactEmail;
    public String leaseContactPhone;
    public String leaseContactName;
    public String leaseReceptionEmail;
    public String buildingCreated;
    public String buildingModified;
    public int buildingFooterMenuStyle;
    public String mobilePrefix;
    public int mobileMin;
    public int mobileMax;
    public ArrayList<ModelCountryCode> listCountryCode;
    public ArrayList<CompanyModel> tenantList;
    /**
     * Mapped from the JSON key vendors, not from the field name.
     */
    @SerializedName("vendors")
    public ArrayList<VendorList> vendorList;
    public String currencySymbol;
    public String logo;
    public String tenant;
    public String tenantID;
    public String disable_visitor_access;
    public ArrayList<Category> newsCategories;
    public ArrayList<Category> eventCategories;
    public ArrayList<Category> conciergeCategories;
    public ArrayList<Category> spaceCategories;
    /**
     * Still written and read in the Parcel, so removing it means changing both sides at the same
     * position.
     */
    @Deprecated
    public String termsOfUse;
    public String defaultPromoCode;
    public boolean disableProductPopup;
    public boolean userCanToggleBuilding;
    /**
     * These boxed flags stay null when the JSON omits them. Neither is parcelled.
     */
    public Boolean allowIdScanning;
    public Boolean showCarouselOverlay;

    public DateFormats dateFormats;
    public String userName;
    public String userFirstName;
    public String userLastName;
    public String userCompany;
    public String userEmail;
    public String userMobileNumber;
    public String buildingHeroImageUrl;
    /**
     * deeplink_schema is not parcelled.
     */
    public String deeplink_schema;
    /**
     * Parcelled as an int, so a null value comes back as false, not null.
     */
    public Boolean displayTax;
    public String taxRate;
    public String taxName;
    /**
     * launchMenuOnLoad through pollsEnabled are Gson-only and are not parcelled.
     */
    public Boolean launchMenuOnLoad;
    public Boolean displayInterestGroups;
    public String interestGroupLabel;
    public Boolean pollsEnabled;
    public boolean offlineAccessEnabled;
    public boolean isGallagherEnabled;
    /**
     * isGallagherUser, isDallanexRegisteredUser and dallanexRequestEmail are not parcelled, unlike
     * isGallagherEnabled above.
     */
    public boolean isGallagherUser;
    public boolean isDallanexRegisteredUser;
    public String dallanexRequestEmail;
    public String buildingTimeZone;
    public boolean isProxyEnabled;
    public String proxyClientId;
    public int qrExpirySeconds;
    /**
     * Both toggles are parcelled by their key string and rebuilt with HIDSettingToggle.fromString,
     * so each must be non-null when writeToParcel runs.
     */
    public HIDSettingToggle enableMobileId;
    public HIDSettingToggle enableTwistGo;
    /**
     * Of the fields from here to isHidEnabled, only softUpdateVersion is parcelled; the rest are
     * Gson-only.
     */
    public String visitorTenantName;
    public String visitorTenantId;
    public String credit_card_disclaimer_text;
    public boolean enable_stripe_subscriptions;
    public boolean enable_stripe_subscription_source;
    public boolean enableConciergeQrScan;
    public int clientHintChars;
    public String softUpdateVersion;
    public String globalVendorsTitle;
    public String regGeneralVendorText;
    public String regIndividualVendorsText;
    public boolean isHidEnabled;

    /**
     * Mapped from the JSON key policy. It is parcelled as a nested Parcelable right after
     * disableProductPopup.
     */
    @SerializedName("policy")
    public PolicyResponse policy;

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later read onto the wrong value.
     */
    public BuildingDataModel(Parcel in) {
        status = in.readString();
        statusCode = in.readInt();
        message = in.readString();
        buildingID = in.readString();
        buildingName = in.readString();
        buildingAddress = in.readString();
        buildingCity = in.readString();
        buildingState = in.readString();
        buildingPostCode = in.readString();
        buildingCountry = in.readString();
        buildingURI = in.readString();
        buildingTenantServiceURI = in.readString();
        conciergeURL = in.readString();
        buildingLatitude = in.readString();
        buildingLongitude = in.readString();
        leaseContactEmail = in.readString();
        leaseContactPhone = in.readString();
        leaseContactName = in.readString();
        leaseReceptionEmail = in.readString();
        buildingCreated = in.readString();
        buildingModified = in.readString();
        buildingFooterMenuStyle = in.readInt();
        mobilePrefix = in.readString();
        mobileMin = in.readInt();
        mobileMax = in.readInt();
        listCountryCode = in.readArrayList(ModelCountryCode.class.getClassLoader());
        tenantList = in.readArrayList(CompanyModel.class.getClassLoader());
        vendorList = in.readArrayList(VendorList.class.getClassLoader());
        currencySymbol = in.readString();
        logo = in.readString();
        tenant = in.readString();
        tenantID = in.readString();
        disable_visitor_access = in.readString();
        newsCategories = in.readArrayList(Category.class.getClassLoader());
        eventCategories = in.readArrayList(Category.class.getClassLoader());
        conciergeCategories = in.readArrayList(Category.class.getClassLoader());
        spaceCategories = in.readArrayList(Category.class.getClassLoader());
        termsOfUse = in.readString();
        defaultPromoCode = in.readString();
        // Booleans travel as ints via StringUtils and must stay paired with toInt in the writer.
        disableProductPopup = StringUtils.toBoolean(in.readInt());
        policy = in.readParcelable(PolicyResponse.class.getClassLoader());
        dateFormats = in.readParcelable(DateFormats.class.getClassLoader());
        userName = in.readString();
        userFirstName = in.readString();
        userLastName = in.readString();
        userCompany = in.readString();
        userEmail = in.readString();
        userMobileNumber = in.readString();
        userCanToggleBuilding = StringUtils.toBoolean(in.readInt());
        buildingHeroImageUrl = in.readString();
        // Written as 1 or 0 with writeInt and read back as a non-zero test. Example: displayTax
        // null is written as 0 and read as false.
        displayTax = in.readByte() != 0;
        taxRate = in.readString();
        taxName = in.readString();
        offlineAccessEnabled = in.readByte() != 0;
        isGallagherEnabled = in.readByte() != 0;
        buildingTimeZone = in.readString();
        isProxyEnabled = in.readByte() != 0;
        proxyClientId = in.readString();
        qrExpirySeconds = in.readInt();
        // Each toggle is rebuilt from the key string written by writeToParcel.
        enableMobileId = HIDSettingToggle.fromString(in.readString());
        enableTwistGo = HIDSettingToggle.fromString(in.readString());
        softUpdateVersion = in.readString();
    }

    /**
     * Leaves every field at its Java default for Gson or manual filling.
     */
    public BuildingDataModel() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(statusCode);
        dest.writeString(message);
        dest.writeString(buildingID);
        dest.writeString(buildingName);
        dest.writeString(buildingAddress);
        dest.writeString(buildingCity);
        dest.writeString(buildingState);
        dest.writeString(buildingPostCode);
        dest.writeString(buildingCountry);
        dest.writeString(buildingURI);
        dest.writeString(buildingTenantServiceURI);
        dest.writeString(conciergeURL);
        dest.writeString(buildingLatitude);
        dest.writeString(buildingLongitude);
        dest.writeString(leaseContactEmail);
        dest.writeString(leaseContactPhone);
        dest.writeString(leaseContactName);
        dest.writeString(leaseReceptionEmail);
        dest.writeString(buildingCreated);
        dest.writeString(buildingModified);
        dest.writeInt(buildingFooterMenuStyle);
        dest.writeString(mobilePrefix);
        dest.writeInt(mobileMin);
        dest.writeInt(mobileMax);
        dest.writeList(listCountryCode);
        dest.writeList(tenantList);
        dest.writeList(vendorList);
        dest.writeString(currencySymbol);
        dest.writeString(logo);
        dest.writeString(tenant);
        dest.writeString(tenantID);
        dest.writeString(disable_visitor_access);
        dest.writeList(newsCategories);
        dest.writeList(eventCategories);
        dest.writeList(conciergeCategories);
        dest.writeList(spaceCategories);
        dest.writeString(termsOfUse);
        dest.writeString(defaultPromoCode);
        // Must stay paired with StringUtils.toBoolean(readInt) in the constructor.
        dest.writeInt(StringUtils.toInt(disableProductPopup));
        dest.writeParcelable(policy, flags);
        dest.writeParcelable(dateFormats, flags);
        dest.writeString(userName);
        dest.writeString(userFirstName);
        dest.writeString(userLastName);
        dest.writeString(userCompany);
        dest.writeString(userEmail);
        dest.writeString(userMobileNumber);
        dest.writeInt(StringUtils.toInt(userCanToggleBuilding));
        dest.writeString(buildingHeroImageUrl);
        // Boolean.TRUE.equals maps a null displayTax to 0 without unboxing.
        dest.writeInt(Boolean.TRUE.equals(displayTax) ? 1 : 0);
        dest.writeString(taxRate);
        dest.writeString(taxName);
        dest.writeInt(offlineAccessEnabled ? 1 : 0);
        dest.writeInt(isGallagherEnabled ? 1: 0);
        dest.writeString(buildingTimeZone);
        dest.writeInt(isProxyEnabled ? 1 : 0);
        dest.writeString(proxyClientId);
        dest.writeInt(qrExpirySeconds);
        // The key is read directly, so a null toggle cannot be written.
        dest.writeString(enableMobileId.key);
        dest.writeString(enableTwistGo.key);
        dest.writeString(softUpdateVersion);
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
