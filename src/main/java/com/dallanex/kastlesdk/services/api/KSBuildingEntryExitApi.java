/*
 * Sends one building entry/exit record as a POST to the BuildingEntryExit endpoint and reports the
 * outcome to a KSServiceCallback as a KSCommonResponse. The constructor looks up the security
 * token. With a token it builds the request from the record plus device details; with no token it
 * reports error 9003 through the callback during construction. retry() enqueues the built request,
 * and the network results come back to onResponse and onError, which both pass through
 * sendResponse.
 */
package com.dallanex.kastlesdk.services.api;

import android.os.Build;
import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSBuildingEntryExitRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSBuildingEntryExit;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSBuildingEntryExitApi extends KSVolleyBaseNetworkAPI {


    /**
     * Receives every outcome reported by this class, wrapped by sendResponse.
     */
    KSServiceCallback callback;
    /**
     * Stays null when no token was found, which is why retry() checks it before enqueueing.
     */
    KSGsonRequest<KSCommonNetworkResponse, KSBuildingEntryExitRequest> request;

    private static final String TAG = KSBuildingEntryExitApi.class.getName();

    public KSBuildingEntryExitApi(KSBuildingEntryExit entryExitItem, KSServiceCallback callback) {

        // Assigned first because the no-token branch below already calls sendResponse, which
        // dereferences the callback.
        this.callback = callback;
        String strToken = Utils.getSecurityToken();
        KSLogger.debug(KSBuildingEntryExitApi.class, TAG, "Security token available: " + !strToken.equals(""));
        // Without a token no request is built, so a later retry() returns without sending
        // anything.
        if (!strToken.equals("")){
            KSRequestProvider kskioskRequestProvider = new KSRequestProvider<>();
            kskioskRequestProvider.setUrl("https://api.sdk-service.example/SdkApi/api/BuildingEntryExit");
            kskioskRequestProvider.setHeaders(buildHeaders());
            kskioskRequestProvider.setBody(buildRequest(entryExitItem));
            kskioskRequestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            kskioskRequestProvider.setResponseClass(KSCommonNetworkResponse.class);
            // This object is passed as both listener arguments, so results come back to onResponse
            // and onError in this class.
            request = new KSGsonRequest(kskioskRequestProvider, this, this);
        }else {
            sendResponse(Utils.buildErrorFromCode(9003), null);
        }
    }

    /**
     * Copies the caller's major, minor, RSSI, card, card-holder, timezone, sequence, lockout and
     * device-time values one to one. It then adds the app version, device model and OS release of
     * the running device.
     */
    private KSBuildingEntryExitRequest buildRequest(KSBuildingEntryExit entryExitItem) {
        KSBuildingEntryExitRequest entryExitRequest = new KSBuildingEntryExitRequest();
        entryExitRequest.setMajor(entryExitItem.getMajor());
        entryExitRequest.setMinor(entryExitItem.getMinor());
        entryExitRequest.setRSSI(entryExitItem.getRSSI());
        entryExitRequest.setCardHolderDetails(entryExitItem.getCardHolderDetails());
        entryExitRequest.setCardDetails(entryExitItem.getCardDetails());
        entryExitRequest.setCardHolderId(entryExitItem.getCardHolderId());
        entryExitRequest.setmTimezoneOffset(entryExitItem.getTimeOffset());
        entryExitRequest.setSequenceNumber(entryExitItem.getSequenceNumber());
        entryExitRequest.setEntryLockoutCode(entryExitItem.getEntryLockoutCode());
        entryExitRequest.setDeviceTime(entryExitItem.getDeviceTime());
        entryExitRequest.setAppVersion(Utils.getAppVersionName());
        entryExitRequest.setPhoneModel(Build.MODEL);
        entryExitRequest.setOSVersion(Build.VERSION.RELEASE);
        return entryExitRequest;
    }

    /**
     * Sends the request prepared by the constructor, so call it after construction. When offline
     * it reports error 9000 instead. When no request exists it returns silently, because the
     * constructor has already reported 9003.
     */
    public void retry() {
        if(Utils.isNetworkConnected()) {
            if(request == null) {
                return;
            }
            request.enqueue();
        } else {
            sendResponse(Utils.buildErrorFromCode(9000), null);
        }
    }

    /**
     * Success Case of Network Call Response
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        // A response of any other type produces no callback.
        if (response instanceof KSCommonNetworkResponse) {
            KSCommonNetworkResponse commonResponse = (KSCommonNetworkResponse)response;
            // On success the caller gets the data string with a null error.
            if (commonResponse.isSuccess()) {
                sendResponse(null, commonResponse.getData());
            } else {
                // A server message becomes the description of a 9002 error and is logged. Without
                // a message, the prebuilt 9002 error is sent.
                if(!TextUtils.isEmpty(commonResponse.getMessage())) {
                    KSError error = Utils.createError(9002, commonResponse.getMessage());
                    sendResponse(error, null);
                    KSLogger.info(KSBuildingEntryExitApi.class, TAG, commonResponse.getMessage());
                } else {
                    sendResponse(Utils.buildErrorFromCode(9002), null);
                }
            }
        }
    }

    /**
     * Error Case of Network Call Response
     */
    @Override
    protected void onError(KSError error) {
        // Network-level errors are forwarded unchanged with null data.
        sendResponse(error, null);
    }

    /**
     * General Method for Error and Success with Error
     */
    private void sendResponse(KSError error, String response) {
        // Within this class callers pass either an error with null data or a null error with the
        // data string.
        KSCommonResponse commonResponse = new KSCommonResponse();
        commonResponse.setData(response);
        commonResponse.setError(error);
        callback.onResponse(commonResponse);
    }

}
