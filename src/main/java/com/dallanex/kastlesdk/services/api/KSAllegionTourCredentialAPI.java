/*
 * Fetches Allegion tour credentials from the lock tour endpoint and delivers them as a
 * KSAllegionTourCredentialResponse through a KSServiceCallback. The constructor copies reader id,
 * lock serial number and device unique id from the caller's model into a request body, builds the
 * POST request and reads the security token once. execute checks that token and connectivity
 * before enqueueing; the Volley base class then calls onResponse or onError. On success
 * deliverResponse moves every tour expiry to 23:59:00 of its day, saves the grace period to
 * preferences and converts the network data before invoking the callback.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionLockTourRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionCredentialNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionTourCredentialNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionTourCredentialsNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionTourNetworkData;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionLockTourModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KSAllegionTourCredentialAPI extends KSVolleyBaseNetworkAPI {

    private static final String TAG = KSAllegionTourCredentialAPI.class.getCanonicalName();
    private KSServiceCallback callback;
    private KSGsonRequest<KSAllegionTourCredentialNetworkResponse, KSAllegionLockTourRequest> request;
    /**
     * Read once in the constructor; execute checks this stored value, so a token set later is not
     * picked up by this instance.
     */
    private final String token;

    public KSAllegionTourCredentialAPI(KSAllegionLockTourModel requestModel, KSServiceCallback callback) {
        this.callback = callback;

        token = Utils.getSecurityToken();
        KSLogger.debug(KSAllegionTourCredentialAPI.class, TAG, "Token present: " + !TextUtils.isEmpty(token));

        KSRequestProvider<KSAllegionLockTourRequest> requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://sdk.example/api/AllegionLockTour");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(buildRequest(requestModel));
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSAllegionTourCredentialNetworkResponse.class);
        // The request is built even when the token is empty; in that case execute reports error
        // 9003 instead of sending it.
        request = new KSGsonRequest<>(requestProvider, this, this);
    }

    @Override
    protected void onError(KSError error) {
        //Err received
        deliverResponse(error, null);
    }

    public void execute() {
        // Checks run in order: an empty token gives 9003, then no network gives 9000; the request
        // is enqueued only when both pass.
        if (token.equals("")) {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        }
        else if (!Utils.isNetworkConnected()) {
            deliverResponse(Utils.buildErrorFromCode(9000), null);
        }
        else if (request != null) {
            request.enqueue();
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        KSAllegionTourCredentialNetworkResponse allegionLockTourNetworkResponse = (KSAllegionTourCredentialNetworkResponse)response;

        // The success flag alone is enough here; if the data is null, deliverResponse turns that
        // into error 9002.
        if (allegionLockTourNetworkResponse.isSuccess()) {
            //Data Received
            deliverResponse(null, allegionLockTourNetworkResponse.getData());
        }
        else {
            KSError error;
            if (!TextUtils.isEmpty(allegionLockTourNetworkResponse.getMessage())) {
                //Err received
                error = Utils.createError(9002, allegionLockTourNetworkResponse.getMessage());
                KSLogger.info(KSAllegionTourCredentialAPI.class, TAG, allegionLockTourNetworkResponse.getMessage());
            }
            else {
                //Err received
                error = Utils.buildErrorFromCode(9002);
            }
            deliverResponse(error, null);
        }
    }

    /**
     * The request sent over the network carries only these three fields of the model.
     */
    private KSAllegionLockTourRequest buildRequest(KSAllegionLockTourModel requestModel) {
        KSAllegionLockTourRequest request = new KSAllegionLockTourRequest();
        request.setReaderId(requestModel.getReaderId());
        request.setLockSerialNumber(requestModel.getLockSerialNumber());
        request.setDeviceUniqueId(requestModel.getDeviceUniqueId());

        return request;
    }

    private void deliverResponse(KSError error, KSAllegionTourCredentialsNetworkData responseData) {
        KSAllegionTourCredentialResponse response = new KSAllegionTourCredentialResponse();
        // A call with neither an error nor data, such as a successful reply with no data, is
        // reported as error 9002.
        if (error == null && responseData == null) {
            error = Utils.buildErrorFromCode(9002);
        }
        if (error == null) {
            // Expiry times are changed in place before the conversion, so the converted
            // credentials carry the 23:59:00 expiries.
            adjustExpiryTimes(responseData);
            KSAppPreference.saveAllegionTourGraceTimePeriod(responseData.getGracePeriod());
            response.setData(KSBLEServiceHelper.toTourCredentialsData(responseData));
        }
        else {
            response.setData(null);
            response.setError(error);
        }
        callback.onResponse(response);
    }

    // Moves each tour's expiry to 23:59:00 of its expiry day
    private void adjustExpiryTimes(KSAllegionTourCredentialsNetworkData responseData) {
        if (responseData != null) {
            List<KSAllegionCredentialNetworkData> credentials = responseData.getCredentialNetworkData();
            if (credentials != null && credentials.size() > 0) {
                for (KSAllegionCredentialNetworkData credentialData : credentials) {
                    List<KSAllegionTourNetworkData> lockTourList = credentialData.getLockTourNetworkDataList();
                    if (lockTourList != null && lockTourList.size() > 0) {
                        for (KSAllegionTourNetworkData lockTourData : lockTourList) {
                            try {
                                // Each expiry is a number in yyyyMMddHHmmss form that is turned
                                // into a string for parsing. For example, a value ending in 101530
                                // comes back with the same first eight digits and ending in
                                // 235900. Parsing and formatting both use the default time zone,
                                // so the day does not shift.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date date = sdf.parse(lockTourData.getExpDtTm()+"");
                                date.setHours(23);
                                date.setMinutes(59);
                                date.setSeconds(0);
                                long exptime = Long.parseLong(sdf.format(date));
                                lockTourData.setExpDtTm(exptime);
                            } catch (ParseException e) {
                                KSLogger.exception(null, TAG, e);
                            }
                        }
                    }
                }
            }
        }
    }
}
