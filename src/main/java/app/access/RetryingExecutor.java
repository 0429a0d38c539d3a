package app.access;

import io.reactivex.Single;

/**
 * Runs a request again, up to twice more, when it fails.
 */
final class RetryingExecutor<Q, P> implements RequestExecutor<Q, P> {
  private static final int RETRIES = 2;

  private final RequestExecutor<Q, P> delegate;

  RetryingExecutor(RequestExecutor<Q, P> delegate) {
    this.delegate = delegate;
  }

  @Override
  public Single<P> apply(final Q request) {
    return Single.defer(() -> delegate.apply(request)).retry(RETRIES);
  }
}
