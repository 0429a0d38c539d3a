/*
 * Tells the server that the app is awake, sending cardholder and card details read from stored
 * preferences. The constructor builds the POST request when a security token exists, or reports
 * 9003 right away. sendRequest checks connectivity (9000) and enqueues the request. A successful
 * reply yields a localized success message rather than the server's data, and failures are
 * reported as 9002 or passed on from onError.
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
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSSetAwakeAppRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSSetAwakeAppNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSCardDetails;
import com.dallanex.kastlesdk.services.api.model.request.KSCardholderDetails;
import com.dallanex.kastlesdk.services.api.model.response.KSSetAwakeAppResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSSetAwakeAppApi extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSSetAwakeAppApi.class.getName();

    private KSServiceCallback callback;
    private KSGsonRequest<KSSetAwakeAppNetworkResponse, KSSetAwakeAppRequest> request;

    /**
     * A missing token delivers 9003 before the constructor returns and leaves the request null.
     * The body is fixed here from the preferences current at construction time.
     */
    public KSSetAwakeAppApi(KSServiceCallback callback) {
        this.callback = callback;
        String token = Utils.getSecurityToken();
        KSLogger.debug(KSSetAwakeAppApi.class, logTag, TextUtils.isEmpty(token) ? "Security token missing" : "Security token present");

        if(!token.equals("")) {
            KSRequestProvider reqProvider = new KSRequestProvider<>();
            reqProvider.setUrl("https://api.sdk.example/Sdk/api/AppAwake");
            reqProvider.setHeaders(buildHeaders());
            reqProvider.setBody(buildRequest());
            reqProvider.setMethodType(KSServiceConstants.MethodType.POST);
            reqProvider.setResponseClass(KSSetAwakeAppNetworkResponse.class);
            request = new KSGsonRequest<>(reqProvider, this, this);
        }else {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        }
    }

    /**
     * Every field comes from KSAppPreference; no server or database data is used.
     */
    private KSSetAwakeAppRequest buildRequest(){
        KSSetAwakeAppRequest apiRequest = new KSSetAwakeAppRequest();
        KSCardholderDetails apiHolderDetails = new KSCardholderDetails();
        KSCardDetails apiCardDetails = new KSCardDetails();

        apiHolderDetails.setFirstName(KSAppPreference.getFirstName());
        apiHolderDetails.setLastName(KSAppPreference.getLastName());
        apiHolderDetails.setBuildingNumber(KSAppPreference.getBuildingNumber());
        apiHolderDetails.setCardholderInstId(KSAppPreference.getInstId());

        apiCardDetails.setCardID(KSAppPreference.getCardId());
        apiCardDetails.setVirtualCard(KSAppPreference.getVirtualCard());
        apiCardDetails.setExternalNumber(KSAppPreference.getExternalNumber());

        apiRequest.setCardholderDetails(apiHolderDetails);
        apiRequest.setCardDetails(apiCardDetails);
        return apiRequest;
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    public void sendRequest(){
        // Connectivity is checked before the null request, so with no token and no network the
        // callback gets 9000 after the earlier 9003.
        if(Utils.isNetworkConnected()){
            if(request == null)
                return;
            request.enqueue();
        }else{
            deliverResponse(Utils.buildErrorFromCode(9000), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSSetAwakeAppNetworkResponse networkResponse = (KSSetAwakeAppNetworkResponse) response;
        if(networkResponse.isSuccess()){
            // The server data is passed in, but deliverResponse does not use it.
            deliverResponse(null, networkResponse.getData());
        }else{
            if(!TextUtils.isEmpty(networkResponse.getMessage())){
                deliverResponse(Utils.createError(9002, networkResponse.getMessage()), null);
                KSLogger.info(KSSetAwakeAppApi.class, logTag, networkResponse.getMessage());
            }else{
                deliverResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * On success the response carries the fixed success string resource; on error it carries only
     * the error. The data argument is not used.
     */
    private void deliverResponse(KSError error, String data){
        KSSetAwakeAppResponse commonAPIResponse = new KSSetAwakeAppResponse();
        if(error == null)
            commonAPIResponse.setData(DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg));
        commonAPIResponse.setError(error);
        callback.onResponse(commonAPIResponse);
    }
}
