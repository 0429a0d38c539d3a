/*
 * Wraps the list read from the JSON key UserPreferences, with each element parsed by Gson as a
 * KSUserPreferences; the list is null when the key is absent.
 */
package com.dallanex.kastlesdk.services.api.model.networkresponse;

import com.dallanex.kastlesdk.services.api.model.request.KSUserPreferences;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KSGetAppPreferenceNetworkData {

    @SerializedName("UserPreferences")
    private List<KSUserPreferences> UserPreferences;

    public List<KSUserPreferences> getUserPreferences() {
        return UserPreferences;
    }

    public void setUserPreferences(List<KSUserPreferences> userPreferences) {
        UserPreferences = userPreferences;
    }
}
