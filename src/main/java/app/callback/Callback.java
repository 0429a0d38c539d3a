package app.callback;

/**
 * Receives the outcome of an asynchronous access SDK call: a result or the error that ended it.
 */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
