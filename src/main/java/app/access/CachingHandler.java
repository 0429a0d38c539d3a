/*
 * Wraps another request executor so that successful responses sit in one process-wide map and are
 * replayed for equal requests, unless a request asks for a forced refresh. The lookup runs only
 * when the returned Single is subscribed, and a response is stored only after the delegate
 * succeeds.
 */
package app.access;


import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

import app.util.Preconditions;

/**
 * A caching request handler for requests.
 *
 * @param <Q> type of the request.
 * @param <P> type of the response.
 */
final class CachingHandler<Q extends ServiceRequest, P> implements RequestExecutor<Q, P> {

  /**
   * Static, so shared by every handler; hits depend on the requests' equals and hashCode.
   */
  private static ConcurrentHashMap<Object, Object> cache = new ConcurrentHashMap<>();

  private final RequestExecutor<Q, P> delegate;

  CachingHandler(RequestExecutor<Q, P> delegate) {
    this.delegate = Preconditions.checkNotNull(delegate, "Action must not be null");
  }

  private SingleSource fetchCached(final ServiceRequest request) throws IOException {
    try {
      if (!request.isForceRefresh() && cache.containsKey(request)) {
        final Object result = cache.get(request);
        if (result != null) {
          return Single.just(result);
        }
      }
    } catch (Exception e) {
      // A failed lookup is only logged, and the request then goes to the delegate.
      Timber.e(e);
    }
    return ((RequestExecutor) delegate).apply(request).doOnSuccess(response -> storeInCache(request, response));
  }

  private static void storeInCache(final ServiceRequest request, Object result) {
    cache.put(request, result);
  }

  @Override
  public Single<P> apply(final Q request) {
    return Single.defer(() -> fetchCached(request));
  }

}
