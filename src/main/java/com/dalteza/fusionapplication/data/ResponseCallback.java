/*
 * Receives a request's outcome as either typed data or an ErrorResponse.
 */
package com.dalteza.fusionapplication.data;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

public interface ResponseCallback<T> {
    void onSuccess(T object);

    void onError(ErrorResponse error);
}
