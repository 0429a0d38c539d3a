package com.dalteza.fusionapplication.managers;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dalteza.fusionapplication.data.RequestQueueManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import app.format.ContextUtils;
import timber.log.Timber;

/**
 * One legacy ApiRequestManager call: sent through the app's Volley queue with the user's token,
 * its reply handed to the callback target's methods named successMethodName (taking Object: the
 * body text for a GET, the JSONObject for a POST) and errorMethodName (taking VolleyError).
 */
public class ApiRequest {
    public JSONObject requestBody;
    public Map<String, String> params;
    public String successMethodName;
    public String errorMethodName;
    public Object callbackTarget;
    public int method;
    public String url;
    public boolean enableAuthHeader;

    private final String authToken;

    public ApiRequest(Context context, String authToken) {
        this.authToken = authToken;
    }

    /** A request helper without a token: only for loading images (legacy TSR photo rows). */
    public ApiRequest(Context context) {
        this(context, null);
    }

    /**
     * Loads the image at url into the view through Picasso, resized when width and height are
     * both above 0. A blank url loads nothing.
     */
    public void loadImage(ImageView view, String url, int width, int height) {
        if (url == null || url.trim().isEmpty()) return;
        RequestCreator request = Picasso.get().load(url);
        if (width > 0 && height > 0) {
            request = request.resize(width, height).centerInside();
        }
        request.into(view);
    }

    /**
     * Sends the request with the configured method; the reply body arrives as text.
     */
    public void enqueueGet(String tag) {
        Request<String> request = new StringRequest(method, url, this::onSuccess, this::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }

        };
        RequestQueueManager.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Posts requestBody as JSON; the reply arrives as a JSONObject.
     */
    public void enqueuePost(String tag) {
        Request<JSONObject> request = new JsonObjectRequest(method, url, requestBody, this::onSuccess, this::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        };
        RequestQueueManager.getInstance().addToRequestQueue(request, tag);
    }

    private Map<String, String> headers() {
        return ContextUtils.userHeaders(authToken);
    }

    private void onSuccess(Object response) {
        call(successMethodName, Object.class, response);
    }

    private void onError(VolleyError error) {
        call(errorMethodName, VolleyError.class, error);
    }

    private void call(String name, Class<?> argumentType, Object argument) {
        try {
            Method handler = callbackTarget.getClass().getMethod(name, argumentType);
            handler.invoke(callbackTarget, argument);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Timber.e(e);
        }
    }
}
