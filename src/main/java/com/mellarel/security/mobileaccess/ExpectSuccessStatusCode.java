/*
 * An Rx operator like ExpectHttpStatusCode, except that it accepts any status from 200 to 299
 * instead of a fixed list. It reuses that class's helper to take the error text from a JSON
 * "message" field.
 */
package com.mellarel.security.mobileaccess;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

class ExpectSuccessStatusCode<T extends HttpResponse> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> subscriber) {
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
                // Half-open range: 200 and 299 pass, while 300 fails. For example, 302 with no
                // message reports "Expected HTTP status code 2xx, got 302".
                if (statusCode >= 200 && statusCode < 300) {
                    subscriber.onNext(response);
                    return;
                }

                String exceptionMessage = ExpectHttpStatusCode.getErrorResponseMessage(response);
                if (exceptionMessage != null) {
                    subscriber.onError(new InvalidHttpStatusCodeException(exceptionMessage, response.getStatusCode()));
                } else {
                    // If no message exists in the body but the status is an error
                    // just emit a regular InvalidHttpStatusCodeException
                    subscriber.onError(new InvalidHttpStatusCodeException(
                            String.format(
                                    Locale.getDefault(),
                                    "Expected HTTP status code 2xx, got %d",
                                    response.getStatusCode()
                            ),
                            response.getStatusCode()
                    ));
                }
            }
        };
    }
}
