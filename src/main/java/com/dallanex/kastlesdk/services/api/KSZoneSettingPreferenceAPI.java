/*
 * Saves one favorite or unfavorite choice for a zone as a user preference through a POST to the
 * Preferences endpoint. The constructor keeps the zone settings and wraps them in a one-item
 * preference list as the request body. submit then checks for a security token and a network
 * connection before enqueuing. Replies and transport errors end in deliverResult, whose success
 * text is a string resource chosen by the stored favorite flag.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSSaveAppPreferencesRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSSetPreferenceNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSUserPreferences;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingData;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

import java.util.ArrayList;
import java.util.List;

public class KSZoneSettingPreferenceAPI extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSZoneSettingPreferenceAPI.class.getName();
    /**
     * Kept after construction because deliverResult reads its favorite flag to pick the success
     * message.
     */
    private KSZoneSettingsModel zoneSettings;
    private KSGsonRequest<KSSetPreferenceNetworkResponse, KSSaveAppPreferencesRequest> request;
    private KSServiceCallback callback;

    public KSZoneSettingPreferenceAPI(KSZoneSettingsModel requestPayload, KSServiceCallback callback) {
        this.callback = callback;
        this.zoneSettings =requestPayload;

        KSRequestProvider<KSSaveAppPreferencesRequest> requestProvider = new KSRequestProvider<>();

        requestProvider.setUrl("https://www.example-access.example/AccessSdk/api/Preferences");
        requestProvider.setHeaders(buildHeaders());

        requestProvider.setBody(buildPreferencesRequest(requestPayload));
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSSetPreferenceNetworkResponse.class);

        request = new KSGsonRequest<>(requestProvider, this, this);
    }

    /**
     * The zone id becomes the value and the flag picks the operation; for example, isFavorite true
     * sends 2 and false sends 1. The list always holds exactly this one entry.
     */
    private KSSaveAppPreferencesRequest buildPreferencesRequest(KSZoneSettingsModel requestPayload) {
        KSSaveAppPreferencesRequest preferencesRequest = new KSSaveAppPreferencesRequest();
        List<KSUserPreferences> preferenceList = new ArrayList<>();
        KSUserPreferences zonePreferences = new KSUserPreferences();
        // 17 is the favorite zone preference; operation 2 marks, 1 unmarks
        zonePreferences.setId(17);
        zonePreferences.setValue(requestPayload.getZoneId());
        zonePreferences.setOperationType(requestPayload.isFavorite() ? 2 : 1);
        preferenceList.add(zonePreferences);
        preferencesRequest.setUserPreferences(preferenceList);
        return preferencesRequest;
    }

    public void submit() {
        // The token is checked before connectivity, so a missing token reports 9003 even when
        // offline.
        if(TextUtils.isEmpty(Utils.getSecurityToken())) {
            deliverResult(Utils.buildErrorFromCode(9003), null);
        } else if(!Utils.isNetworkConnected()) {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        } else {
            if (request != null){
                request.enqueue();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSSetPreferenceNetworkResponse networkResponse = (KSSetPreferenceNetworkResponse) response;
        // Success also requires a non-empty message. A success flag with an empty message falls
        // through to the default 9002 error, and a failure with a message passes that message on
        // under 9002.
        if(networkResponse.isSuccess() && !TextUtils.isEmpty(networkResponse.getMessage())) {
            deliverResult(null, networkResponse.getMessage());
        } else if (!TextUtils.isEmpty(networkResponse.getMessage())) {
            deliverResult(Utils.createError(9002, networkResponse.getMessage()), null);
            KSLogger.info(KSZoneSettingPreferenceAPI.class, logTag, networkResponse.getMessage());
        } else {
            deliverResult(Utils.buildErrorFromCode(9002), null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * On error the data is set to null, so callers see either data or an error. On success the
     * text matches what was requested, because it is chosen from zoneSettings' favorite flag.
     */
    private void deliverResult(KSError error, String message) {

        KSPreferenceSettingResponse response = new KSPreferenceSettingResponse();
        KSPreferenceSettingData data = new KSPreferenceSettingData();
        if(error == null) {
            String successMessage;

            if(zoneSettings.isFavorite()){
                successMessage = DallanexManager.getInstance().getAppContext().getString(R.string.message_zone_mark_favorite);

            }else{
               successMessage = DallanexManager.getInstance().getAppContext().getString(R.string.message_zone_mark_unfavorite);
            }

            data.setSuccessMessage(successMessage);
            response.setData(data);
        } else {
            response.setError(error);
            response.setData(null);
        }
        callback.onResponse(response);
    }
}
