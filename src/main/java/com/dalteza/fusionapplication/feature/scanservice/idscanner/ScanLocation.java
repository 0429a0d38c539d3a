/*
 * Id and display name pair: the name fills the location spinner; the id goes into PIN and scan
 * requests.
 */
package com.dalteza.fusionapplication.feature.scanservice.idscanner;

import java.io.Serializable;

class ScanLocation implements Serializable {

    String locationId;
    String locationName;

    ScanLocation(String locationId, String locationName) {
        this.locationId = locationId;
        this.locationName = locationName;
    }

}
