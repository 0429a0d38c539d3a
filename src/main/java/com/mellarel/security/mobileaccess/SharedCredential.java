package com.mellarel.security.mobileaccess;

/**
 * Another site (facility) that a mobile credential is shared with.
 */
public class SharedCredential {
    private final String mName;
    private final int mFacilityId;

    SharedCredential(String name, int facilityId) {
        mName = name;
        mFacilityId = facilityId;
    }

    public String getName() {
        return mName;
    }

    public int getFacilityId() {
        return mFacilityId;
    }
}
