/*
 * An Rx operator that passes an HTTP response downstream only when its status code appears in the
 * list given to the constructor. Any other code becomes an InvalidHttpStatusCodeException that
 * carries the code. Completion and errors pass through unchanged. The static helper, shared with
 * ExpectSuccessStatusCode, takes the exception text from a "message" field of a JSON body.
 */
package com.mellarel.security.mobileaccess;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

class ExpectHttpStatusCode<T extends HttpResponse> implements Observable.Operator<T, T> {

    private static final Logger LOG = LoggerFactory.getLogger(ExpectHttpStatusCode.class);

    private final int[] mHttpStatusCodes;

    ExpectHttpStatusCode(int... statusCode) {
        mHttpStatusCodes = statusCode;
    }

    /**
     * Returns null for non-JSON responses, a null JSON body or a body without a "message" key. Any
     * non-null JSON body is logged, even one with no message.
     */
    static String getErrorResponseMessage(HttpResponse response) {
        String exceptionMessage = null;
        if (response instanceof JsonHttpResponse) {
            JSONObject json = ((JsonHttpResponse) response).getJson();
            if (json != null) {
                LOG.error("Request returned bad status code; response body = {}", json);

                if(json.has("message")) {
                    exceptionMessage = json.optString("message");
                }
            }
        }
        return exceptionMessage;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the RxJava 1 Subscriber constructor shares its
        // subscription list, so unsubscribing downstream also unsubscribes this wrapper.
        return new Subscriber<T>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(T response) {
                final int statusCode = response.getStatusCode();
                // With no codes given, every response becomes an error. For example,
                // ExpectHttpStatusCode(200, 204) receiving 404 with no message reports "Expected
                // HTTP status code in [200, 204], got 404".
                for (int code : mHttpStatusCodes) {
                    if (code == statusCode) {
                        subscriber.onNext(response);
                        return;
                    }
                }

                String exceptionMessage = getErrorResponseMessage(response);
                if (exceptionMessage != null) {
                    subscriber.onError(new InvalidHttpStatusCodeException(exceptionMessage, response.getStatusCode()));
                } else {
                    // If no message exists in the body but the status is an error
                    // just emit a regular InvalidHttpStatusCodeException
                    subscriber.onError(new InvalidHttpStatusCodeException(String.format(
                            Locale.getDefault(),
                            "Expected HTTP status code in [%s], got %d",
                            Arrays.toString(mHttpStatusCodes),
                            response.getStatusCode()
                    ), response.getStatusCode()));
                }
            }
        };
    }
}
