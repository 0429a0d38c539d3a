/*
 * Posts a batch of building entry/exit records to the BuildingEntryExitList endpoint as a single
 * JSON list and reports the outcome to a KSServiceCallback. The constructor checks for a security
 * token. With a token it converts every record, adding the app version and device details to each,
 * and builds the request; without one it reports error 9003 at once. retry() enqueues that request
 * when the device is online. The success and error paths end in sendResponse, which wraps data or
 * error in a KSCommonResponse.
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

import java.util.ArrayList;
import java.util.List;

public class KSBuildingEntryExitListApi extends KSVolleyBaseNetworkAPI {


    /**
     * Receives each outcome; it must be set before the no-token branch, which reports through it.
     */
    KSServiceCallback callback;
    /**
     * Remains null when no token was available, so retry() then does nothing.
     */
    private KSGsonRequest<KSCommonNetworkResponse, List<KSBuildingEntryExitRequest>> request;

    private static final String TAG = KSBuildingEntryExitListApi.class.getName();

    public KSBuildingEntryExitListApi(List<KSBuildingEntryExit> entryExitList, KSServiceCallback callback) {

        // Set first because sendResponse on the no-token path uses it during construction.
        this.callback = callback;
        String strToken = Utils.getSecurityToken();
        KSLogger.debug(KSBuildingEntryExitListApi.class, TAG, "Security token available: " + !strToken.equals(""));
        // An empty token skips building the request and reports error 9003 synchronously to the
        // callback.
        if (!strToken.equals("")){
            KSRequestProvider kskioskRequestProvider = new KSRequestProvider<>();
            kskioskRequestProvider.setUrl("https://api.sdk-service.example/SdkApi/api/BuildingEntryExitList");
            kskioskRequestProvider.setHeaders(buildHeaders());
            // The body is a list, so one POST carries every record passed in.
            kskioskRequestProvider.setBody(buildRequestList(entryExitList));
            kskioskRequestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            kskioskRequestProvider.setResponseClass(KSCommonNetworkResponse.class);
            // This object is both the success and error listener, routing results to onResponse
            // and onError here.
            request = new KSGsonRequest(kskioskRequestProvider, this, this);
        }else {
            sendResponse(Utils.buildErrorFromCode(9003), null);
        }

    }

    /**
     * Converts each record field by field into a request item, in input order. A null input list
     * yields an empty list, so a request with an empty body is still built. Example: three records
     * produce three items, each stamped with the same app version, model and OS release.
     */
    private List<KSBuildingEntryExitRequest> buildRequestList(List<KSBuildingEntryExit> entryExitItemList) {
        List<KSBuildingEntryExitRequest> entryExitRequestList = new ArrayList<>();
        if (entryExitItemList != null) {
            for (KSBuildingEntryExit entryExitItem : entryExitItemList) {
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
                entryExitRequestList.add(entryExitRequest);
            }
        }
        return entryExitRequestList;
    }

    /**
     * Enqueues the prepared request; call this after construction to send the batch. Offline, it
     * reports error 9000 instead and sends nothing.
     */
    public void retry() {
        if(Utils.isNetworkConnected()) {
            // A missing request means 9003 was already reported by the constructor, so nothing
            // more is sent.
            if(request != null) {
                request.enqueue();
            }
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

        // The response is cast directly to KSCommonNetworkResponse.
        KSCommonNetworkResponse commonResponse = (KSCommonNetworkResponse)response;
        // On success only the data string is returned, with a null error.
        if (commonResponse.isSuccess()) {
            sendResponse(null, commonResponse.getData());
        } else {
            // A non-empty server message becomes the description of a 9002 error and is also
            // logged; otherwise the prebuilt 9002 error is used.
            if(!TextUtils.isEmpty(commonResponse.getMessage())) {
                KSError error = Utils.createError(9002, commonResponse.getMessage());
                sendResponse(error, null);
                KSLogger.info(KSBuildingEntryExitListApi.class, TAG, commonResponse.getMessage());
            } else {
                sendResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * Error Case of Network Call Response
     */
    @Override
    protected void onError(KSError error) {
        // Transport errors pass through as-is, with no data.
        sendResponse(error, null);
    }

    /**
     * General Method for Error and Success with Error
     */
    private void sendResponse(KSError error, String response) {
        // Every call site in this class passes either an error with null data or null with the
        // data string.
        KSCommonResponse commonResponse = new KSCommonResponse();
        commonResponse.setData(response);
        commonResponse.setError(error);
        callback.onResponse(commonResponse);
    }

}
