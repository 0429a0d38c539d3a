/*
 * Fetches building, floor and zone details from the SDK service with a GET request and hands them
 * to a KSServiceCallback as a KSZoneDataResponse. The constructor prepares the request once.
 * execute checks the stored security token, then the Glimpse subscription flag, then network
 * connectivity, and reports the first failed check through the callback without sending anything.
 * Replies come back through onResponse, or through the base class error path into onError, and
 * both end in deliverResult, which builds the response object the callback receives.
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
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSZoneDataNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSZoneDetailNetworkData;
import com.dallanex.kastlesdk.services.api.model.response.KSZoneData;
import com.dallanex.kastlesdk.services.api.model.response.KSZoneDataResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSFetchZoneDetailsAPI extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSFetchZoneDetailsAPI.class.getName();

    //Volley Request
    private KSGsonRequest<KSZoneDataNetworkResponse, Object> request;
    private KSServiceCallback callback;

    public KSFetchZoneDetailsAPI(KSServiceCallback callback) {
        this.callback = callback;
        KSRequestProvider requestProvider = new KSRequestProvider();
        // The headers are built when this object is constructed, not when execute runs.
        requestProvider.setUrl("https://sdk.vendor.example/Sdk/api/GetBuildingZoneDetails");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(null);
        requestProvider.setMethodType(KSServiceConstants.MethodType.GET);
        requestProvider.setResponseClass(KSZoneDataNetworkResponse.class);
        // Passing this for both listener arguments routes the reply back into this object, which
        // is how onResponse and the base class error path reach deliverResult.
        request = new KSGsonRequest(requestProvider,this,this);
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * This method executes the request calling sdk APIs
     */
    public void execute() {
        // The checks run in a fixed order, so with an empty token error 9003 is reported even when
        // the device is also offline or unsubscribed.
        if (Utils.getSecurityToken().equals("")) {
            deliverResult(Utils.buildErrorFromCode(9003), null);
        } else if(!KSAppPreference.isGlimpseEnabled()){
            KSError error = new KSError();
            error.setCode(9005);
            // The description comes from an app string resource, so the app context held by
            // DallanexManager must be available here.
            error.setDescription(DallanexManager.getInstance().getAppContext().getString(R.string.error_glimpse_subscription_message));
            deliverResult(error, null);
        }else if(!Utils.isNetworkConnected()){
            deliverResult(Utils.buildErrorFromCode(9000), null);
        } else {
            // The constructor always assigns request, so this guard only matters if that changes.
            if (request != null) {
                request.enqueue();
            }
        }
    }

    /**
     * This is the Callback answer of Customize Volley request
     * @param response
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSZoneDataNetworkResponse networkResponse = (KSZoneDataNetworkResponse) response;
        // A success flag without data counts as a failure and falls through to the message-based
        // or default 9002 error.
        if (networkResponse.isSuccess() && networkResponse.getData() != null) {
            deliverResult(null, networkResponse.getData());
        } else if (!TextUtils.isEmpty(networkResponse.getMessage())) {
            deliverResult(Utils.createError(9002, networkResponse.getMessage()), null);
            KSLogger.info(KSFetchZoneDetailsAPI.class, logTag, (networkResponse.getMessage()));
        } else {
            deliverResult(Utils.buildErrorFromCode(9002), null);
        }

    }

    /**
     * The success branch reads three lists from data, so data must be non-null whenever error is
     * null; onResponse only calls it that way after checking getData. On failure the data is set
     * to null explicitly, so callers should check the error first.
     */
    private void deliverResult(KSError error, KSZoneDetailNetworkData data) {
        KSZoneDataResponse response = new KSZoneDataResponse();
		if (error == null) {
            KSZoneData userData = new KSZoneData();
            userData.setBuildingZoneInfoList(data.getBuildingZonesList());
            userData.setBuildingInfoList(data.getBuildingDetailsList());
            userData.setBuildingFloorInfoList(data.getFloorDetailsList());
            response.setData(userData);
        } else {
            response.setError(error);
            response.setData(null);
        }
        callback.onResponse(response);
    }
}
