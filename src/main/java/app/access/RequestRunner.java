package app.access;

import app.callback.Callback;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import app.access.models.ConnectedEnrollmentResult;
import app.access.models.EnrollmentRequest;

import app.util.Preconditions;

/**
 * Runs requests asynchronously and delivers the results to a callback.
 */
public class RequestRunner implements Disposable {

  private final CompositeDisposable subscriptions = new CompositeDisposable();

  /**
   * Both handlers start with defaults, so submit can run before any callback is set.
   */
  private Consumer<ConnectedEnrollmentResult> onSuccess = Functions.emptyConsumer();
  private Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;

  /**
   * Executes the actual request.
   *
   * @param request request to execute.
   * @return result of executing the request.
   */
  private static SingleSource executeRequest(EnrollmentRequest request) throws IOException {
    // Every request is wrapped as connected enrollment params, and the executor is chosen from
    // those params.
    ConnectedEnrollmentParams params = new ConnectedEnrollmentParams(request);
    return ((RequestExecutor) AccessSdk.getComponentRegistry().getConnectedRequestFactory().create(params)).apply(params);
  }

  /**
   * Submits a request. The request is executed asynchronously and the response will be
   * delivered to the callback.
   *
   * @param request description of the request.
   */
  public void submit(EnrollmentRequest request) {
    Preconditions.checkNotNull(request, "Request must not be null");

    // Tracked so that dispose cancels every request still in flight; a finished request takes
    // itself out again, so its handlers are not kept.
    final SerialDisposable disposable = new SerialDisposable();
    subscriptions.add(disposable);

    // The current handlers are captured here, so a later setCallback does not affect requests
    // already submitted.
    disposable.set(Single.defer(() -> executeRequest(request))
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.single())
        .doFinally(() -> subscriptions.delete(disposable))
        .subscribe(onSuccess, onError));
  }

  /**
   * Sets up a callback that will be notified when a request succeeds or fails.
   *
   * @param callback callback to notify.
   */
  public void setCallback(final Callback<ConnectedEnrollmentResult> callback) {
    // Passing null restores the defaults instead of failing.
    onSuccess = callback == null ? Functions.emptyConsumer() : response -> callback.onSuccess(response);
    onError = callback == null ? Functions.ON_ERROR_MISSING : response -> callback.onError(response);
  }

  /**
   * Releases any pending resources.
   */
  @Override
  public void dispose() {
    // After this, any later submit is disposed as soon as it is added to the disposed composite.
    subscriptions.dispose();
  }

  @Override
  public boolean isDisposed() {
    return subscriptions.isDisposed();
  }

}
