/*
 * Requests the readers the current user is authorized for and returns
 * KSAuthorizedReadersNetworkData inside a KSAuthorizedReadersResponse. The POST body carries app
 * and device details collected at construction. A missing security token is reported as 9003 from
 * the constructor. executeRequest reports 9000 when offline, and onResponse turns any unusable
 * reply into 9002.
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
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAuthorizedReaderRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAuthorizedReadersNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedReadersResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSAuthorizedReadersApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSAuthorizedReadersApi.class.getCanonicalName();
    private KSServiceCallback callback;
    private KSGsonRequest<KSAuthorizedReadersNetworkResponse, KSAuthorizedReaderRequest> request;

    public KSAuthorizedReadersApi(KSServiceCallback callback) {
        this.callback = callback;

        String securityToken = Utils.getSecurityToken();
        KSLogger.d(KSAuthorizedReadersApi.class, logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));
        // Reports through the callback during construction and leaves request null, so a later
        // executeRequest sends nothing.
        if(securityToken.equals("")) {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
            return;
        }

        KSRequestProvider requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://www.sdkportal.example/MobileSdk/api/AuthorizedReaders");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(buildRequestBody());
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSAuthorizedReadersNetworkResponse.class);
        request = new KSGsonRequest<>(requestProvider, KSAuthorizedReadersApi.this, KSAuthorizedReadersApi.this);
    }

    /**
     * Built once in the constructor, so the date and the version-changed flag reflect construction
     * time, not send time. The web API and SDK versions are fixed strings. The device model joins
     * brand and model with a dash: brand "Acme" and model "X1" give "Acme-X1".
     */
    private KSAuthorizedReaderRequest buildRequestBody() {
        KSAuthorizedReaderRequest requestBody = new KSAuthorizedReaderRequest();
        requestBody.setAppVersion(KSBLEUtil.getAppVersionName(DallanexManager.getInstance().getAppContext()));
        requestBody.setWebApiVersion("14.3");
        requestBody.setDeviceManufacturer(Build.MANUFACTURER);
        requestBody.setDeviceOS(Build.VERSION.RELEASE);
        requestBody.setDeviceModel(Build.BRAND + "-" + Build.MODEL);
        requestBody.setAppUpdated(Utils.hasVersionChanged());
        requestBody.setSdkVersion("3.3.0");
        requestBody.setLastUpdateDateTime(Utils.getCurrentDate());
        return requestBody;
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    public void executeRequest() {
        if(Utils.isNetworkConnected()) {
            if (request != null) {
                request.enqueue();
            }
        } else {
            KSError error = Utils.buildErrorFromCode(9000);
            deliverResponse(error, null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        KSAuthorizedReadersNetworkResponse readersNetworkResponse = (KSAuthorizedReadersNetworkResponse) response;
        // A success flag with null data still counts as a failure and is reported as 9002.
        if(readersNetworkResponse.isSuccess() && readersNetworkResponse.getData() != null) {
            deliverResponse(null, readersNetworkResponse.getData());
        } else {
            // The server message, when non-empty, replaces the default 9002 text and is also
            // logged.
            if(!TextUtils.isEmpty(readersNetworkResponse.getMessage())) {
                KSError error = Utils.createError(9002, readersNetworkResponse.getMessage());
                deliverResponse(error, null);
                KSLogger.i(KSAuthorizedReadersApi.class, logTag, readersNetworkResponse.getMessage());
            } else {
                KSError error = Utils.buildErrorFromCode(9002);
                deliverResponse(error, null);
            }
        }
    }

    /**
     * Data is set only on success; every error path passes null.
     */
    private void deliverResponse(KSError error, KSAuthorizedReadersNetworkData data) {
        KSAuthorizedReadersResponse response = new KSAuthorizedReadersResponse();
        response.setData(data);
        response.setError(error);

        callback.onResponse(response);
    }

}
