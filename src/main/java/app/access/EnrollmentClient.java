/*
 * Runs two asynchronous flows and reports their outcomes through swappable listeners. execute
 * builds an access use case for a request and delivers a PullPayloadsResponse. enroll chains
 * device registration, account creation and a rights pull into a RegisterResult. Work subscribes
 * on the io scheduler and results arrive on the single scheduler. Every subscription goes through
 * track, so dispose cancels all pending work.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

import app.access.models.AccessRequest;
import app.access.models.EnrollRequest;
import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;

import app.factory.Factory;

import com.allegion.accesssdk.exceptions.AlException;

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
import java.util.UUID;

import timber.log.Timber;

public class EnrollmentClient implements Disposable {

  private final Factory<AccessRequest, AccessUseCase> useCaseFactory;
  private final CompositeDisposable disposables = new CompositeDisposable();

  private Consumer<Throwable> errorHandler;
  private Consumer<RegisterResult> successHandler;
  private Consumer<Throwable> resultErrorHandler;
  private Consumer<PullPayloadsResponse> resultHandler;

  protected EnrollmentClient(final Factory<AccessRequest, AccessUseCase> useCaseFactory) {
    // Until a listener is set, successes are ignored and errors go to RxJava's global error
    // handler through ON_ERROR_MISSING.
    successHandler = Functions.emptyConsumer();
    errorHandler = Functions.ON_ERROR_MISSING;
    resultHandler = Functions.emptyConsumer();
    resultErrorHandler = Functions.ON_ERROR_MISSING;

    this.useCaseFactory = useCaseFactory;
  }

  public EnrollmentClient() {
    this(AccessSdk.getComponentRegistry().getSessionFactory());
  }

  @Override
  public void dispose() {
    disposables.dispose();
  }

  @Override
  public boolean isDisposed() {
    return disposables.isDisposed();
  }

  /**
   * Executes the given request; the result goes to the listener set with
   * {@link #setResultListener(Callback)}.
   *
   * @param request the access request.
   */
  public void execute(final AccessRequest request) {
    checkNotNull(request, "Request must not be null");
    // create or apply can throw AlException synchronously. The catch turns it into a failed
    // Single, so the result error listener still receives it on the single scheduler and the
    // caller never sees it thrown.
    try {
      // The handlers current at this moment are passed in by value, so a listener set after this
      // call does not receive this result.
      track(useCaseFactory
              .create(request)
              .apply(request)
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.single()),
          resultHandler, resultErrorHandler);
    } catch (AlException e) {
      Timber.e(e);
      track(Single.<PullPayloadsResponse>error(e).observeOn(Schedulers.single()),
          resultHandler, resultErrorHandler);
    }
  }

  
  public void enroll(final EnrollRequest request) {
    checkNotNull(request, "Request must not be null");

    // defer postpones registerDevice until subscription, so its work runs on the io scheduler and
    // an IOException it throws becomes an error signal. The steps run strictly in order: the
    // record id feeds enrollDevice, whose RightsPullRequest feeds sendRequest. A failure at any
    // step skips the rest and reaches errorHandler.
    track(Single
        .defer(() -> registerDevice())
        .flatMap(recordId -> enrollDevice(request, recordId))
        .flatMap(fetchRightsRequest -> sendRequest(fetchRightsRequest))
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.single()),
        successHandler, errorHandler);
  }

  /** Kept in the composite until it ends, so dispose cancels it and a finished one is not kept. */
  private <T> void track(Single<T> single, Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
    // The holder exists before subscribe so the doFinally lambda can remove it; doFinally runs on
    // success, error or disposal. If the composite is already disposed, add disposes the holder,
    // and set then cancels the new subscription at once.
    final SerialDisposable disposable = new SerialDisposable();
    disposables.add(disposable);
    disposable.set(single.doFinally(() -> disposables.delete(disposable)).subscribe(onSuccess, onError));
  }

  
  public void setResultListener(final Callback<PullPayloadsResponse> observer) {
    // Passing null restores the defaults: results are ignored and errors go to the global handler.
    resultHandler = observer == null ? Functions.emptyConsumer() : observer::onSuccess;
    resultErrorHandler = observer == null ? Functions.ON_ERROR_MISSING : observer::onError;
  }

  /**
   * Registers a listener to be notified when enrollment completes.
   *
   * @param enrollListener The enrollment listener to register, or null to unregister.
   */
  
  public void setRegisterListener(final Callback<RegisterResult> enrollListener) {
    successHandler = enrollListener == null ? Functions.emptyConsumer() : enrollListener::onSuccess;
    errorHandler = enrollListener == null ? Functions.ON_ERROR_MISSING : enrollListener::onError;
  }

  private static RightsPullRequest createRequest(final EnrollRequest request, final RecordIdResponse recordId, 
                                                 final ReferenceIdResponse referenceId) {
    // Takes the raw UUIDs from both responses; the RightsPullRequest keeps the original enroll
    // request alongside them.
    final UUID recordIdUuid = recordId.getId();
    final UUID referenceIdUuid = referenceId.getId();
    return new RightsPullRequest(request, recordIdUuid, referenceIdUuid);
  }

  private static SingleSource<RecordIdResponse> registerDevice() throws IOException {
    // Registers as not connected and verified. EnrollmentFlow's register step instead passes the
    // caller's connected flag and leaves verified false.
    final EnrollmentRegisterRequest registerRequest = new EnrollmentRegisterRequest(false, true /*verified*/);
    final Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> requestFactory =
            AccessSdk.getComponentRegistry().getRegisterFactory();
    final RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse> executor =
            requestFactory.create(registerRequest);
    return executor.apply(registerRequest);
  }

  private static SingleSource<RegisterResult> sendRequest(final RightsPullRequest request) throws IOException {
    // The registry's account factory wraps each executor in RetryingExecutor plus both cache
    // layers; the register and create factories add no retry layer.
    final RequestFactories.AccountRequestFactory factory = AccessSdk.getComponentRegistry().getAccountRequestFactory();
    final RequestExecutor<RightsPullRequest, RegisterResult> executor = factory.create(request);
    return executor.apply(request);
  }

  private static SingleSource<RightsPullRequest> enrollDevice(final EnrollRequest request, final RecordIdResponse recordId)
          throws IOException {
    final EnrollmentCreateRequest createRequest = new EnrollmentCreateRequest(recordId.getId(), false, true);
    // Sets the core session builder's session id to the new record id before the create request is
    // built and sent.
    AccessSdk.withCore(builder -> attachDeviceId(recordId, builder));
    final Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory =
            AccessSdk.getComponentRegistry().getCreateFactory();
    final RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse> executor 
            = createFactory.create(createRequest);
    // The reference id returned by create is combined with the record id and the original request
    // into the rights pull request that sendRequest consumes.
    return executor.apply(createRequest).map(referenceId -> createRequest(request, recordId, referenceId));
  }

  private static void attachDeviceId(final RecordIdResponse recordId,
                                     final SessionBuilder builder) {
    builder.withSessionId(recordId.getId());
  }
}
