package co.rallaro.sdk.api.http;

/**
 * The result of an asynchronous SDK call: its value, or the error it ended with.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable t);
}
