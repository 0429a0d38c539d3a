/*
 * Holds the raw request factories given to its setters and hands out factories that decorate every
 * executor they create. Each getter captures the current raw factory and returns a lambda. Calling
 * create on that lambda builds the raw executor and nests it in cache layers, with a retry layer
 * first for connected, account and result requests. getSessionFactory combines the decorated
 * register, create and result factories into an AccessUseCaseFactory.
 */
package app.access;

import tortanix.DeviceIdResponse;
import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

import app.access.models.AccessRequest;
import app.access.models.AuthenticationResponse;
import app.access.models.ConnectedEnrollmentResult;
import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;

import app.factory.Factory;

class RequestFactories {

  /**
   * These stay null until the matching setter runs. A getter called before then returns a factory
   * whose create fails with NullPointerException.
   */
  private RegisterRequestFactory registerFactory;
  private CreateRequestFactory createFactory;
  private ConnectedEnrollmentFactory connectedEnrollmentFactory;
  private ConnectedRequestFactory connectedRequestFactory;
  private AccountRequestFactory accountRequestFactory;
  private ResultRequestFactory resultFactory;

  RequestFactories() {}

  /**
   * Nesting runs outward from the raw executor: RetryingExecutor, then CachedAction, then
   * CachingHandler, which is the executor returned to callers.
   */
  private static RequestExecutor wrapConnectedRequest(final ConnectedRequestFactory factory,
                                                           final ConnectedEnrollmentParams request) {
    final RequestExecutor executor = factory.create(request);
    final RequestExecutor wrapped = new RetryingExecutor<>(executor);
    final RequestExecutor cached = new CachedAction<>(wrapped);
    return new CachingHandler<>(cached);
  }

  /**
   * No retry layer here; the connected enrollment step gets only the two cache layers.
   */
  private static RequestExecutor wrapConnectedEnrollment(final ConnectedEnrollmentFactory factory,
                                                              final ConnectedEnrollmentRequest request) {
    final RequestExecutor executor = factory.create(request);
    final RequestExecutor cached = new CachedAction<>(executor);
    return new CachingHandler<>(cached);
  }

  /**
   * Same three layers as connected requests, around the rights pull executor.
   */
  private static RequestExecutor wrapAccountRequest(final AccountRequestFactory factory, 
                                                         final RightsPullRequest dispatchRequest) {
    final RequestExecutor executor = factory.create(dispatchRequest);
    final RequestExecutor wrapped = new RetryingExecutor<>(executor);
    final RequestExecutor cached = new CachedAction<>(wrapped);
    return new CachingHandler<>(cached);
  }

  /**
   * Create executors, like register executors in the next method, get only the cache layers.
   */
  private static RequestExecutor wrapCreateRequest(final CreateRequestFactory factory, 
                                                        final EnrollmentCreateRequest request) {
    final RequestExecutor executor = factory.create(request);
    final RequestExecutor cached = new CachedAction<>(executor);
    return new CachingHandler<>(cached);
  }

  private static RequestExecutor wrapRegisterRequest(final RegisterRequestFactory factory,
                                                       final EnrollmentRegisterRequest request) {
    final RequestExecutor executor = factory.create(request);
    final RequestExecutor cached = new CachedAction<>(executor);
    return new CachingHandler<>(cached);
  }

  /**
   * Result requests get the full retry and cache stack. These executors back the result factory
   * passed to AccessUseCaseFactory.
   */
  private static RequestExecutor wrapResultRequest(final ResultRequestFactory factory, 
                                                        final RightsStatusRequest request) {
    final RequestExecutor executor = factory.create(request);
    final RequestExecutor wrapped = new RetryingExecutor<>(executor);
    final RequestExecutor cached = new CachedAction<>(wrapped);
    return new CachingHandler<>(cached);
  }

  void setCredentialFactory(final CredentialRequestFactory credentialFactory) {
    // The factory is not kept.
  }

  void setConnectedRequestFactory(final ConnectedRequestFactory connectedRequestFactory) {
    this.connectedRequestFactory = connectedRequestFactory;
  }

  void setConnectedEnrollmentFactory(final ConnectedEnrollmentFactory connectedEnrollmentFactory) {
    this.connectedEnrollmentFactory = connectedEnrollmentFactory;
  }

  void setAccountRequestFactory(final AccountRequestFactory accountRequestFactory) {
    this.accountRequestFactory = accountRequestFactory;
  }

  void setCreateFactory(final CreateRequestFactory createFactory) {
    this.createFactory = createFactory;
  }

  void setRegisterFactory(final RegisterRequestFactory registerFactory) {
    this.registerFactory = registerFactory;
  }

  void setResultFactory(final ResultRequestFactory resultFactory) {
    this.resultFactory = resultFactory;
  }

  /**
   * Getters wrap the field's value at call time, so a later setter does not change factories
   * already handed out; each call returns a fresh wrapper.
   */
  ConnectedRequestFactory getConnectedRequestFactory() {
    return wrapConnectedRequestFactory(connectedRequestFactory);
  }

  ConnectedEnrollmentFactory getConnectedEnrollmentFactory() {
    return wrapConnectedEnrollmentFactory(connectedEnrollmentFactory);
  }

  AccountRequestFactory getAccountRequestFactory() {
    return wrapAccountRequestFactory(accountRequestFactory);
  }

  Factory<EnrollmentCreateRequest,
          RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>>
            getCreateFactory() {
    return wrapCreateFactory(createFactory);
  }

  Factory<EnrollmentRegisterRequest,
          RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>>
            getRegisterFactory() {
    return wrapRegisterFactory(registerFactory);
  }

  /**
   * Builds a new AccessUseCaseFactory on every call from the current register, create and result
   * factories.
   */
  Factory<AccessRequest, AccessUseCase> getSessionFactory() {
    return new AccessUseCaseFactory(wrapRegisterFactory(registerFactory),
            wrapCreateFactory(createFactory), wrapResultFactory(resultFactory));
  }

  /**
   * Can decorate any factory, not only the stored one; no executor is built until create is called
   * on the returned lambda.
   */
  ConnectedRequestFactory wrapConnectedRequestFactory(final ConnectedRequestFactory factory) {
    return request -> wrapConnectedRequest(factory, request);
  }

  ConnectedEnrollmentFactory wrapConnectedEnrollmentFactory(
      final ConnectedEnrollmentFactory factory) {
    return request -> wrapConnectedEnrollment(factory, request);
  }

  AccountRequestFactory wrapAccountRequestFactory(final AccountRequestFactory factory) {
    return request -> wrapAccountRequest(factory, request);
  }

  Factory<EnrollmentCreateRequest,
          RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>>
            wrapCreateFactory(final CreateRequestFactory factory) {
    return request -> wrapCreateRequest(factory, request);
  }

  Factory<EnrollmentRegisterRequest,
          RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>>
            wrapRegisterFactory(final RegisterRequestFactory factory) {
    return request -> wrapRegisterRequest(factory, request);
  }

  Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>>
            wrapResultFactory(final ResultRequestFactory factory) {
    return request -> wrapResultRequest(factory, request);
  }

  /**
   * Accepted by setCredentialFactory; none of the getters returns a credential factory.
   */
  interface CredentialRequestFactory extends
          Factory<CredentialRequest, RequestExecutor<CredentialRequest, AuthenticationResponse>> {
  }

  /**
   * Its executor type matches EnrollmentFlow, which takes connected parameters and yields a
   * ConnectedEnrollmentResult.
   */
  interface ConnectedRequestFactory extends
          Factory<ConnectedEnrollmentParams,
                  RequestExecutor<ConnectedEnrollmentParams, ConnectedEnrollmentResult>> {

  }

  interface ConnectedEnrollmentFactory extends
          Factory<ConnectedEnrollmentRequest, RequestExecutor<ConnectedEnrollmentRequest, DeviceIdResponse>> {
  }

  interface AccountRequestFactory extends
          Factory<RightsPullRequest, RequestExecutor<RightsPullRequest, RegisterResult>> {
  }

  /**
   * Register requests end in the device's record id.
   */
  interface RegisterRequestFactory extends
          Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> {
  }

  /**
   * Create requests end in the account's reference id.
   */
  interface CreateRequestFactory extends
          Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> {
  }

  /**
   * Payload requests end in a PullPayloadsResponse.
   */
  interface ResultRequestFactory extends
          Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>> {
  }
}
