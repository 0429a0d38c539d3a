/*
 * An RxJava operator that passes an HTTP response downstream only when its status is 2xx or one of
 * the extra codes given at construction. Any other response is turned into an
 * InvalidHttpStatusCodeException, delivered through onError. Completion and upstream errors pass
 * through unchanged. The error text comes from ExpectHttpStatusCode.getErrorResponseMessage when
 * that returns non-null, and otherwise from a message listing the accepted codes.
 */
package com.mellarel.security.mobileaccess;

import java.util.Arrays;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

class ExpectSuccessStatusCodeOr<T extends HttpResponse> implements Observable.Operator<T, T> {
    /**
     * The varargs array is kept as it was passed. Calling with no arguments leaves it empty, and
     * then only 2xx responses get through.
     */
    private final int[] mHttpStatusCodes;

    ExpectSuccessStatusCodeOr(int... httpStatusCodes) {
        mHttpStatusCodes = httpStatusCodes;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> subscriber) {
        // Handing the downstream subscriber to the Subscriber constructor makes the two share one
        // subscription list, so unsubscribing downstream also unsubscribes this one.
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
                int statusCode = response.getStatusCode();
                // The range 200 to 299 is inclusive, so 204 passes and 300 falls through to the
                // extra codes.
                if ((statusCode >= 200 && statusCode < 300)) {
                    subscriber.onNext(response);
                    return;
                }

                // A linear scan over the extra codes. For example, with new
                // ExpectSuccessStatusCodeOr(404), a 404 reaches onNext as a normal value instead
                // of failing.
                for (int httpStatusCode : mHttpStatusCodes) {
                    if (httpStatusCode == statusCode) {
                        subscriber.onNext(response);
                        return;
                    }
                }

                // error response
                final String errorMessage = ExpectHttpStatusCode.getErrorResponseMessage(response);
                if (errorMessage != null) {
                    subscriber.onError(new InvalidHttpStatusCodeException(errorMessage, response.getStatusCode()));
                    return;
                }

                // Arrays.toString already adds brackets, so with codes {404} and status 500 the
                // message reads "Expected HTTP status code 2xx or [[404]], got 500".
                subscriber.onError(new InvalidHttpStatusCodeException(
                        String.format(Locale.getDefault(),
                                "Expected HTTP status code 2xx or [%s], got %d",
                                Arrays.toString(mHttpStatusCodes),
                                response.getStatusCode()),
                        response.getStatusCode()));
            }
        };
    }
}
