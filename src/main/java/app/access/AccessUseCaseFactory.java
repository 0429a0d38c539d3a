/*
 * Supplies AccessUseCase instances to code that works through the generic Factory interface. It
 * holds the three step factories given at construction and passes the same ones to every use case
 * it builds.
 */
package app.access;

import app.access.models.AccessRequest;
import app.access.models.PullPayloadsResponse;

import app.factory.Factory;

import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

/**
 * Builds the payload use case from the register, create and payload factories.
 */
final class AccessUseCaseFactory implements Factory<AccessRequest, AccessUseCase> {
  private final Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> registerFactory;
  private final Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory;
  private final Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>> resultFactory;

  AccessUseCaseFactory(Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> registerFactory,
                       Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory,
                       Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>> resultFactory) {
    this.registerFactory = registerFactory;
    this.createFactory = createFactory;
    this.resultFactory = resultFactory;
  }

  @Override
  public AccessUseCase create(AccessRequest request) {
    // The AccessRequest reaches the use case later, as the argument of apply. Each call here
    // returns a new use case that shares the same three factories.
    return new AccessUseCase(registerFactory, createFactory, resultFactory);
  }
}
