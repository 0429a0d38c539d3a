/*
 * Wraps a request executor with a key-value cache. A result stored under the request's cache key
 * is returned without calling the wrapped executor, and fresh results are written back after
 * success. The storage service is looked up in the SDK's container when the wrapper is built.
 */
package app.access;

import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlStorageException;

import timber.log.Timber;

import app.util.Preconditions;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.io.Serializable;

final class CachedAction<Q extends TypedRequest<P>, P extends Serializable> implements RequestExecutor<Q, P> {
    private final RequestExecutor<Q, P> action;
    private final KeyValueStore storage;

    CachedAction(RequestExecutor<Q, P> action) {
        this.action = Preconditions.checkNotNull(action, "Action must not be null", AlErrorCode.SDK_NULL_VALUE_ERROR);
        this.storage = Preconditions.checkNotNull(AccessSdk.getServices().get(KeyValueStore.class), "Storage service must not be null", AlErrorCode.SDK_NULL_VALUE_ERROR);
    }

    @Override
    public Single<P> apply(final Q request) {
        // Deferring moves the cache lookup to subscription time, so each subscription checks
        // storage afresh.
        return Single.defer(() -> loadOrFetch(request));
    }

    private void cacheResult(final Q request, final P result) {
        this.storage.put(request.getCacheKey(), result);
    }

    private SingleSource loadOrFetch(final Q request) throws IOException {
        try {
            // A forced refresh skips the cache, and a storage error is logged and falls through to
            // the wrapped executor, as does a stored null.
            if (!request.isForceRefresh() && this.storage.contains(request.getCacheKey())) {
                Serializable cached = this.storage.get(request.getCacheKey(), request.getResponseType());
                if (cached != null) {
                    return Single.just(cached);
                }
            }
        } catch (AlStorageException e) {
            Timber.e(e);
        }
        return this.action.apply(request).doOnSuccess(result -> cacheResult(request, result));
    }
}
