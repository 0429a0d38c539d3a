/*
 * Wraps a list of KSUserPreferences in a Gson-mapped JSON object, so the list goes out as the
 * array under the UserPreferences key.
 */
package com.dallanex.kastlesdk.services.api.model.networkrequest;

import com.dallanex.kastlesdk.services.api.model.request.KSUserPreferences;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSSaveAppPreferencesRequest {

    @SerializedName("UserPreferences")
    private List<KSUserPreferences> mUserPreferences;

    public List<KSUserPreferences> getUserPreferences() {
        return mUserPreferences;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up when the request
     * is serialized.
     */
    public void setUserPreferences(List<KSUserPreferences> mUserPreferences) {
        this.mUserPreferences = mUserPreferences;
    }
}
