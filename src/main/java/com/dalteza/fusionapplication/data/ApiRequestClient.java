/*
 * Builds and queues Volley requests for the method, URL and headers stored by configure or
 * configureWithHeaders, and turns each reply into one onSuccess or onError call on a
 * ResponseCallback. A caller configures first, then calls uploadMultipart, requestString, postJson
 * or get, and each of these queues its request on the shared RequestQueueManager under a tag.
 * Upload, postJson and get replies go through parseServerResponse and deliverServerResponse, which
 * check a status envelope. requestString maps the body straight onto the given type. Every Volley
 * failure becomes ERROR_CONNECTION with the Volley message.
 */
package com.dalteza.fusionapplication.data;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import app.attachment.AttachmentData;
import app.format.ContextUtils;
import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.dalteza.fusionapplication.data.model.BaseResponse;
import com.dalteza.fusionapplication.data.model.CBREList;
import com.dalteza.fusionapplication.data.model.request.ImageUploadRequest;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.dalteza.fusionapplication.utility.ViewUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.dalteza.fusionapplication.data.model.ErrorResponse;
import timber.log.Timber;

public class ApiRequestClient {

    /**
     * These fields are shared by every request built afterwards. url and method are passed into
     * each request when it is built, and postJson ignores method. headers is read by the inner
     * request classes only when Volley asks for them, so reconfiguring this instance before a
     * queued request is sent changes that request's headers.
     */
    private int method;
    private String url;
    private Map<String, String> headers;

    public ApiRequestClient configure(int requestMethod, String requestUrl) {
        return configureWithHeaders(requestMethod, requestUrl, null);
    }

    /**
     * A null or empty map falls back to ContextUtils.getDefaultHeaders. A non-empty map replaces
     * the defaults instead of adding to them.
     */
    public ApiRequestClient configureWithHeaders(int requestMethod, String requestUrl,
                                                 Map<String, String> customHeaders) {
        this.method = requestMethod;
        this.url = requestUrl;
        this.headers = customHeaders != null && customHeaders.size() > 0
                ? customHeaders : ContextUtils.getDefaultHeaders();
        return this;
    }

    public <T> void uploadMultipart(String tag, Type type, ResponseCallback<T> callback,
                                    List<AttachmentData> attachments) {
        Request<String> uploadRequest = new ImageUploadRequest(attachments, headers, method,
                url,
                response -> handleUploadResponse(type, callback, response),
                error -> onUploadError(callback, error)
        );
        uploadRequest.setShouldCache(false);
        // DefaultRetryPolicy(75000, 0, ...) means a 75,000 ms timeout and zero retries, so a slow
        // upload goes straight to onUploadError instead of being sent again.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(75000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueManager.getInstance().addToRequestQueue(uploadRequest, tag);
    }

    private void handleUploadResponse(Type type, ResponseCallback callback, String response) {
        parseServerResponse(type, callback, response);
    }

    private static void onUploadError(ResponseCallback callback, VolleyError error) {
        callback.onError(new ErrorResponse(ErrorType.ERROR_CONNECTION.getNumVal(),
                error.getMessage()));
    }

    /**
     * No retry policy or cache flag is set here, so Volley's defaults apply, and the reply is not
     * checked for a status envelope.
     */
    public <T> void requestString(String tag, Type type, ResponseCallback<T> callback) {
        Request<String> stringRequest = new HeaderStringRequest(method, url,
                response -> parseDirectResponse(callback, type, response),
                error -> onSimpleError(callback, error));
        RequestQueueManager.getInstance().addToRequestQueue(stringRequest, tag);
    }

    /**
     * Any JSON that Gson can map onto type counts as success, even an error envelope; only
     * malformed JSON becomes ERROR_PARSE.
     */
    private void parseDirectResponse(ResponseCallback callback, Type type, String response) {
        ViewUtils.logDebug("RequestClientOnSuccess", response);

        Gson gson = new Gson();

        try {
            callback.onSuccess(gson.fromJson(response, type));
        } catch (JsonSyntaxException e) {
            callback.onError(new ErrorResponse(ErrorType.ERROR_PARSE.getNumVal(),
                    AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.getValue()));
        }
    }

    private static void onSimpleError(ResponseCallback callback, VolleyError error) {
        callback.onError(new ErrorResponse(ErrorType.ERROR_CONNECTION.getNumVal(),
                error.getMessage()));
    }

    /**
     * Always sends a POST, because HeaderJsonObjectRequest fixes the method whatever configure
     * stored. The tag is left as a Crashlytics breadcrumb.
     */
    public <T> void postJson(String tag, Type type, JsonElement body, ResponseCallback<T> callback) {
        FirebaseCrashlytics.getInstance().log("api call: " + tag);
        try {
            // The body is re-parsed as an org.json JSONObject. If it is not a JSON object, for
            // example an array, the JSONException below gives ERROR_PARSE at once, before anything
            // is queued.
            Request<JSONObject> request = new HeaderJsonObjectRequest(url, new JSONObject(body.toString()),
                    response -> handleJsonResponse(type, callback, response),
                    error -> onJsonError(callback, error));
            request.setShouldCache(true);
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueueManager.getInstance().addToRequestQueue(request, tag);
        } catch (JSONException e) {
            Timber.e(e);
            callback.onError(new ErrorResponse(ErrorType.ERROR_PARSE.getNumVal(),
                    AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.getValue()));
        }
    }

    private void handleJsonResponse(Type type, ResponseCallback callback, JSONObject response) {
        parseServerResponse(type, callback, response.toString());
    }

    private static void onJsonError(ResponseCallback callback, VolleyError error) {
        callback.onError(new ErrorResponse(ErrorType.ERROR_CONNECTION.getNumVal(),
                error.getMessage()));
    }

    /**
     * Uses whatever method configure stored, not necessarily GET, with zero retries.
     */
    public <T> void get(String tag, Type type, ResponseCallback<T> callback) {
        executeRequest(tag, type, 0, callback);
    }

    private void handleStringResponse(Type type, ResponseCallback callback, String response) {
        parseServerResponse(type, callback, response);
    }

    private void onErrorResponse(ResponseCallback callback, VolleyError error) {
        Log.d("RequestClientOnError", ""+error.getMessage());
        callback.onError(new ErrorResponse(ErrorType.ERROR_CONNECTION.getNumVal(), error.getMessage()));
    }

    /**
     * retries is the Volley retry count; with get's 0, the request gets a single attempt with a
     * 50,000 ms timeout.
     */
    private <T> void executeRequest(String tag, Type type, int retries, ResponseCallback<T> callback) {
        FirebaseCrashlytics.getInstance().log("api call: " + tag);
        Request<String> stringRequest = new HeaderStringRequest(method, url,
                response -> handleStringResponse(type, callback, response),
                error -> onErrorResponse(callback, error));
        stringRequest.setShouldCache(true);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueueManager.getInstance().addToRequestQueue(stringRequest, tag);
    }

    /**
     * The envelope is checked in three steps: an error status with a positive status code and an
     * error-message key, then an error status with a message key, then a full Gson parse. A
     * missing status key or non-object JSON throws JSONException and ends in ERROR_PARSE.
     */
    private <T> void parseServerResponse(Type type, ResponseCallback<T> callback, String json) {
        ViewUtils.logDebug("RequestClientOnSuccess", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.getString(AppConsts.COMMON_API_KEYS.STATUS.getKey());

            if (status.equals(AppConsts.COMMON_API_RESPONSE.STATUS_ERROR.getValue())
                    && jsonObject.has(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey())) {
                int code = jsonObject.getInt(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey());
                // Example: an error status with status code 0 and a message key skips this branch,
                // because 0 is not above 0. The next branch then reports ErrorResponse(0,
                // message). With code 5 and no error-message key, the next branch reports code 5
                // with the message.
                if (code > 0
                        && jsonObject.has(AppConsts.COMMON_API_KEYS.ERROR_MESSAGE.getKey())) {
                    String error = jsonObject.getString(AppConsts.COMMON_API_KEYS.ERROR_MESSAGE.getKey());
                    callback.onError(new ErrorResponse(code, error));
                    return;
                }
            }

            if (status.equals(AppConsts.COMMON_API_RESPONSE.STATUS_ERROR.getValue()) &&
                    jsonObject.has(AppConsts.COMMON_API_KEYS.MESSAGE.getKey())){
                // optInt gives -1 when the status code key is absent or not a number.
                int code = jsonObject.optInt(AppConsts.COMMON_API_KEYS.STATUS_CODE.getKey(),
                        -1);
                String error = jsonObject.getString(AppConsts.COMMON_API_KEYS.MESSAGE.getKey());
                callback.onError(new ErrorResponse(code, error));
                return;
            }

            // An error status with neither message key falls through to here, and
            // deliverServerResponse reports it from the parsed model.
            Gson gson = new Gson();
            ServerResponseModel<T> response;
            if (type == null) {
                // T is a type variable inside this method, so this token does not carry the
                // caller's data type; pass a concrete type to get data mapped onto it.
                Type defaultType = new TypeToken<ServerResponseModel<T>>(){}.getType();
                response = gson.fromJson(json, defaultType);
            } else {
                response = gson.fromJson(json, type);
            }
            deliverServerResponse(callback, response);
        } catch (JsonSyntaxException | JSONException e) {
            Timber.e(e);
            callback.onError(new ErrorResponse(ErrorType.ERROR_PARSE.getNumVal(),
                    AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.getValue()));
        }
    }

    private <T> void deliverServerResponse(ResponseCallback<T> callback,
                                           ServerResponseModel<T> response) {
        // The status is matched case-insensitively here, while the error checks in
        // parseServerResponse use exact equals.
        if (response != null && StringUtils.isNotEmpty(response.status)
                && response.status.equalsIgnoreCase(AppConsts.COMMON_API_RESPONSE.STATUS_SUCCESS.getValue())) {
            T data = response.data;
            // successMessage, or message when it is null, is copied onto BaseResponse and CBREList
            // data. Other types and null data pass through unchanged.
            if (data instanceof BaseResponse) {
                ((BaseResponse) data).successMessage = response.successMessage == null
                        ? response.message : response.successMessage;
            } else if (data instanceof CBREList) {
                ((CBREList) data).successMessage = response.successMessage == null
                        ? response.message : response.successMessage;
            }
            callback.onSuccess(data);
        } else if (response != null) {
            // A non-success envelope reports its own statusCode and errorMessage, falling back to
            // message when errorMessage is null.
            callback.onError(new ErrorResponse(response.statusCode, response.errorMessage == null
                    ? response.message : response.errorMessage));
        } else {
            // A null model is reported as ERROR_SERVER, not as a parse error.
            callback.onError(
                    new ErrorResponse(ErrorType.ERROR_SERVER.getNumVal(),
                            AppConsts.COMMON_API_RESPONSE.INVALID_SERVER_RESPONSE.getValue()));
        }
    }

    private class HeaderJsonObjectRequest extends JsonObjectRequest {
        private HeaderJsonObjectRequest(String requestUrl, JSONObject jsonObject,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
            // 1 is Volley's Request.Method.POST.
            super(1, requestUrl, jsonObject, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    private class HeaderStringRequest extends StringRequest {
        private HeaderStringRequest(int requestMethod, String requestUrl,
                                    Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) {
            super(requestMethod, requestUrl, listener, errorListener);
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return super.getBody();
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

}
