/*
 * Reports an offline reader access event to the server. sendReport starts a thread that builds the
 * request from the access data, the local database (building number, card details) and stored
 * preferences, then posts it. Posting checks for a security token (9003) and for network
 * connectivity (9000) before enqueuing. The server reply or network error is turned into a
 * KSCommonResponse for the callback, with server failures reported as 9002.
 */
package com.dallanex.kastlesdk.services.api;

import android.os.Build;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSReportOfflineAccessRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBuildingLocationNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSReportOfflineAccessApi extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSReportOfflineAccessApi.class.getName();

    /**
     * Created anew in postReport only when a token and network are both present.
     */
    private KSGsonRequest<KSCommonNetworkResponse, KSReportOfflineAccessRequest> request;
    private KSServiceCallback callback;
    private KSReportOfflineAccessData accessData;

    /**
     * Only stores its arguments and logs whether a token is present; the token is read again when
     * the report is sent.
     */
    public KSReportOfflineAccessApi(KSServiceCallback callback, KSReportOfflineAccessData accessData) {
        this.callback = callback;
        this.accessData = accessData;
        String token = Utils.getSecurityToken();
        KSLogger.debug(KSReportOfflineAccessApi.class, logTag, TextUtils.isEmpty(token) ? "Security token missing" : "Security token present");
    }
    
    /**
     * Builds and posts on a new thread because buildRequest reads the database. Errors found
     * before enqueuing (9003, 9000) reach the callback on that thread.
     */
    public void sendReport(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                KSReportOfflineAccessRequest apiRequest = buildRequest(accessData);
                postReport(apiRequest);
            }
        }).start();
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSCommonNetworkResponse networkResponse = (KSCommonNetworkResponse) response;
        if(networkResponse.isSuccess()){
            // On success the server's data string is passed through unchanged.
            deliverResponse(null, networkResponse.getData());
        }else{
            if(!TextUtils.isEmpty(networkResponse.getMessage())){
                deliverResponse(Utils.createError(9002, networkResponse.getMessage()), null);
                KSLogger.info(KSReportOfflineAccessApi.class, logTag, networkResponse.getMessage());
            }else{
                deliverResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * The token is checked before the network; neither failing branch builds or enqueues a
     * request.
     */
    private void postReport(KSReportOfflineAccessRequest apiRequest){
        String token = Utils.getSecurityToken();
        if(token.equals("")){
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        }else{
            if(!Utils.isNetworkConnected()){
                deliverResponse(Utils.buildErrorFromCode(9000), null);
            }else{
                KSRequestProvider reqProvider = new KSRequestProvider<>();
                reqProvider.setUrl("https://api.sdk.example/Sdk/api/ReportOfflineAccess");
                reqProvider.setHeaders(buildHeaders());
                reqProvider.setBody(apiRequest);
                reqProvider.setMethodType(KSServiceConstants.MethodType.POST);
                reqProvider.setResponseClass(KSCommonNetworkResponse.class);
                request = new KSGsonRequest<>(reqProvider, this, this);
                request.enqueue();
            }
        }
    }

    /**
     * Does its database reads on the calling thread and closes the database itself before filling
     * the remaining fields.
     */
    public KSReportOfflineAccessRequest buildRequest(KSReportOfflineAccessData accessData){
        KSReportOfflineAccessRequest apiRequest = new KSReportOfflineAccessRequest();
        KSReaderNetworkData readerNetworkData = accessData.getReader();
        String serialNumber = accessData.getSerialNumber();
        apiRequest.setReaderDesignator(readerNetworkData.getReaderDesignator());

        // The reader's own serial number takes precedence; the access data's serial number is used
        // only when the reader has none.
        if(readerNetworkData.getSerialNumber() != null)
            apiRequest.setLockSerial(readerNetworkData.getSerialNumber());
        else
            apiRequest.setLockSerial(serialNumber);

        KSAppDatabase database = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
        // Stays null when the reader has no building id or no stored building row, and is then
        // sent as the community number.
        String buildingNumber = null;
        if(readerNetworkData.getBuildingId() != null){
            KSBuildingLocationNetworkData buildingLocation = KSDatabaseUtil.getBuildingLocationByBuildingId(database, readerNetworkData.getBuildingId());
            if(buildingLocation != null)
                buildingNumber = buildingLocation.getBuildingNumber();
        }

        // The card row is looked up by the access data's card format id; the database is closed
        // right after this second lookup.
        KSCardDetailsNetworkData cardDetails = KSDatabaseUtil.getCardDetailsByCardFormatId(database, accessData.getCardFormatId());
        KSDatabaseUtil.closeDatabase(database);

        apiRequest.setCommunityNumber(buildingNumber);

        // Major and minor are both derived from the reader's VObjectID.
        apiRequest.setMajor(KSBLEUtil.getReaderMajor(readerNetworkData.getVObjectID()));
        apiRequest.setMinor(KSBLEUtil.getReaderMinor(readerNetworkData.getVObjectID()));

        KSCardholderDetails holderDetails = new KSCardholderDetails();
        holderDetails.setFirstName(KSAppPreference.getFirstName());
        holderDetails.setLastName(KSAppPreference.getLastName());
        holderDetails.setEmailId(KSAppPreference.getEmailId());

        KSCardDetails requestCardDetails = new KSCardDetails();

        // With no matching card row, an empty KSCardDetails is still sent.
        if(cardDetails != null){
            requestCardDetails.setCardID(cardDetails.getCardID());
            requestCardDetails.setVirtualCard(cardDetails.getVirtualCard());
            requestCardDetails.setExternalNumber(cardDetails.getExternalNumber());
            requestCardDetails.setCityCode(cardDetails.getCityCode());
            requestCardDetails.setCardFormatId(cardDetails.getCardFormatId());
            requestCardDetails.setOfflineCode(cardDetails.getOfflineCode());
            requestCardDetails.setCardNumber(cardDetails.getCardNumber());
        }

        apiRequest.setCardholderDetails(holderDetails);
        apiRequest.setCardDetails(requestCardDetails);
        apiRequest.setRssi(accessData.getRssi());
        apiRequest.setAppVersion(Utils.getAppVersionName());
        apiRequest.setPhoneModel(Build.MODEL);
        apiRequest.setOSVersion(Build.VERSION.RELEASE);
        apiRequest.setDeviceTime(KSBLEUtil.getCurrentTimestampString());
        apiRequest.setTimezoneOffset(KSBLEUtil.getTimezoneOffsetMinutes());
        apiRequest.setSequenceReset(false);
        // Entry lockout code is 0 for an unlocked access and 20 otherwise.
        if(accessData.isUnlocked())
            apiRequest.setEntryLockoutCode(0);
        else
            apiRequest.setEntryLockoutCode(20);
        
        return apiRequest;
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    /**
     * Calls the callback on whichever thread delivers the result.
     */
    private void deliverResponse(KSError error, String data){
        KSCommonResponse commonAPIResponse = new KSCommonResponse();
        commonAPIResponse.setData(data);
        commonAPIResponse.setError(error);
        callback.onResponse(commonAPIResponse);
    }
}
