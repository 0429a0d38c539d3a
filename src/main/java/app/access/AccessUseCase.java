/*
 * Chains three remote steps into one Single for a payload pull. A device registration yields a
 * record id, and an account creation for that record id yields a reference id. A rights-status
 * request then carries both ids and the caller's AccessRequest, and it yields the payload
 * response. Each step gets its executor from its own factory, keyed by the request it is about to
 * run. An error in any step ends the chain without running the later steps.
 */
package app.access;

import app.access.models.AccessRequest;
import app.access.models.PullPayloadsResponse;

import app.factory.Factory;

import io.reactivex.Single;

import tortanix.RecordIdResponse;
import tortanix.ReferenceIdResponse;

/**
 * Pulls payloads for the enrolled device: the device's record id and account id come from
 * registration and creation (stored once they ran), then the payload request runs for them.
 */
final class AccessUseCase {
  private final Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> registerFactory;
  private final Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory;
  private final Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>> resultFactory;

  AccessUseCase(Factory<EnrollmentRegisterRequest, RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse>> registerFactory,
                Factory<EnrollmentCreateRequest, RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse>> createFactory,
                Factory<RightsStatusRequest, RequestExecutor<RightsStatusRequest, PullPayloadsResponse>> resultFactory) {
    this.registerFactory = registerFactory;
    this.createFactory = createFactory;
    this.resultFactory = resultFactory;
  }

  Single<PullPayloadsResponse> apply(final AccessRequest request) {
    final EnrollmentRegisterRequest register = new EnrollmentRegisterRequest(false, true);
    // Deferring means nothing is registered until the Single is subscribed, and each subscription
    // runs the whole chain again.
    return Single.defer(() -> registerFactory.create(register).apply(register))
        .flatMap(recordId -> {
          final EnrollmentCreateRequest create = new EnrollmentCreateRequest(recordId.getId(), false, true);
          return createFactory.create(create).apply(create)
              .flatMap(referenceId -> {
                final RightsStatusRequest pull = new RightsStatusRequest(recordId.getId(), referenceId.getId(), request);
                return resultFactory.create(pull).apply(pull);
              });
        });
  }
}
