/*
 * Serializable scan state. The presenter fills location, PIN and QR fields and merges person
 * details from the scan response, then an argument bundle carries it to the confirmation screen.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import java.io.Serializable;
import java.util.ArrayList;

public class IDScannerModel implements Serializable {

    public boolean allowAccess;
    public String avatar;
    public ArrayList<RecentVisitsModel> recentVisits;
    public String pinCode;
    public String personName;
    public String userQrCode;
    public ArrayList<ScanLocation> locations;
    public String locationName;
    public ArrayList<String> locationString;
    public String locationId;
    public int locationIndex;
    public String personCompany;
    public String personBuilding;
}
