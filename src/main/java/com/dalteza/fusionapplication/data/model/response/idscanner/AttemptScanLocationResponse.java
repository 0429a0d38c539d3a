package com.dalteza.fusionapplication.data.model.response.idscanner;

import com.dalteza.fusionapplication.data.model.BaseResponse;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.IDScannerModel;
import com.dalteza.fusionapplication.feature.scanservice.idscanner.RecentVisitsModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response model for attempting to scan a location ID.
 * Contains details about the person attempting to scan, their company, building, and access status.
 */
public class AttemptScanLocationResponse extends BaseResponse {
    /**
     * The name of the person attempting to scan.
     */
    @SerializedName("personName")
    public String personName;

    /**
     * The name of the company the person belongs to.
     */
    @SerializedName("personCompany")
    public String personCompany;

    /**
     * The building the person is associated with.
     */
    @SerializedName("personBuilding")
    public String personBuilding;

    /**
     * The name of the location being scanned.
     */
    @SerializedName("locationName")
    public String locationName;

    /**
     * The avatar or image associated with the person.
     */
    @SerializedName("avatar")
    public String avatar;

    /**
     * Flag indicating whether the person is allowed access to the location.
     */
    @SerializedName("allowAccess")
    public boolean allowAccess;

    /**
     * The recent visits of the person to the location.
     */
    @SerializedName("recentVisits")
    public ArrayList<RecentVisits> recentVisits;

    /**
     * Builds the scanner view model from this response. recentVisits must be non-null, since the
     * loop iterates it directly; an empty array yields an empty visit list.
     */
    public IDScannerModel mapToIDScannerModel() {
        IDScannerModel idScannerModel = new IDScannerModel();
        idScannerModel.locationName = this.locationName;
        idScannerModel.personName = this.personName;
        idScannerModel.personCompany = this.personCompany;
        idScannerModel.personBuilding = this.personBuilding;
        idScannerModel.avatar = this.avatar;
        idScannerModel.allowAccess = this.allowAccess;
        idScannerModel.recentVisits = new ArrayList<>();
        for (RecentVisits recentVisit : this.recentVisits) {
            // Each visit keeps only its formatted date text and people count, and visits stay in
            // the order received.
            RecentVisitsModel recentVisitsModel = new RecentVisitsModel(recentVisit.dateTimePretty, recentVisit.numberPeople);
            idScannerModel.recentVisits.add(recentVisitsModel);
        }
        return idScannerModel;
    }
}
