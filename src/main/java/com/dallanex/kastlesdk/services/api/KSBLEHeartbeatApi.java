/*
 * Sends a heartbeat GET to the portal with the current UTC time as a query parameter and returns
 * the server's data string in a KSCommonResponse. The URL, and so the timestamp, is fixed when the
 * object is built, not when executeRequest runs. A missing token is reported as 9003 from the
 * constructor. executeRequest reports 9000 when offline, and onResponse maps server failures to
 * 9002.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class KSBLEHeartbeatApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSBLEHeartbeatApi.class.getCanonicalName();

    private KSServiceCallback callback;
    private KSGsonRequest<KSCommonNetworkResponse, Object> request;

    public KSBLEHeartbeatApi(KSServiceCallback callback) {
        this.callback = callback;
        // Any exception during construction, including one thrown from the callback in the
        // no-token branch, is only logged and leaves request null.
        try {
            String securityToken = Utils.getSecurityToken();
            TimeZone utc = TimeZone.getTimeZone("UTC");
            Calendar zoneCalendar = Calendar.getInstance(utc);
            // Pattern is month/day/year, a literal T, then 24-hour time. The formatter is set to
            // UTC so device time zone does not shift it, and Locale.US keeps ASCII digits.
            SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss", Locale.US);
            mTimeFormat.setTimeZone(utc);
            Date time = zoneCalendar.getTime();
            KSLogger.d(this.getClass(), logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));
            if(!securityToken.equals("")) {
                KSRequestProvider requestProvider = new KSRequestProvider<>();
                requestProvider.setUrl("https://www.sdkportal.example/MobileSdk/api/Heartbeat?dateTime=" + mTimeFormat.format(time));
                requestProvider.setHeaders(buildHeaders());
                // A GET request, so there is no body; the timestamp travels in the URL.
                requestProvider.setBody(null);
                requestProvider.setMethodType(KSServiceConstants.MethodType.GET);
                requestProvider.setResponseClass(KSCommonNetworkResponse.class);
                request = new KSGsonRequest<>(requestProvider, KSBLEHeartbeatApi.this, KSBLEHeartbeatApi.this);
            } else {
                deliverResponse(Utils.buildErrorFromCode(9003), null);
            }
        } catch (Exception e) {
            KSLogger.e(KSBLEHeartbeatApi.class, logTag, e.getMessage());
        }
    }
    
    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    /**
     * Enqueues only when connected and a request was built; otherwise the callback gets 9000 when
     * offline, or nothing if request is null.
     */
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

    /**
     * Passes the server's data string through on success; failures carry 9002 with the server
     * message when present.
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSCommonNetworkResponse commonNetworkResponse = (KSCommonNetworkResponse) response;
        if(commonNetworkResponse.isSuccess()) {
            deliverResponse(null, commonNetworkResponse.getData());
        } else {
            if(!TextUtils.isEmpty(commonNetworkResponse.getMessage())) {
                KSError error = Utils.createError(9002, commonNetworkResponse.getMessage());
                deliverResponse(error, null);
                KSLogger.i(KSBLEHeartbeatApi.class, logTag, commonNetworkResponse.getMessage());
            } else {
                KSError error = Utils.buildErrorFromCode(9002);
                deliverResponse(error, null);
            }
        }
    }

    /**
     * Data is null on every error path.
     */
    private void deliverResponse(KSError error, String response) {
        KSCommonResponse commonResponse = new KSCommonResponse();
        commonResponse.setData(response);
        commonResponse.setError(error);

        callback.onResponse(commonResponse);
    }

}
