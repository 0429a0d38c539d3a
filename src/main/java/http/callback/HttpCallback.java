/*
 * Callback contract receiving an App Center HttpResponse on success or the Exception on failure.
 */
package http.callback;

import com.microsoft.appcenter.http.HttpResponse;

public interface HttpCallback {


    void onSuccess(HttpResponse response);
    void onFailure(Exception e);
}
