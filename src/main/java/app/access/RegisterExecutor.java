package app.access;

import tortanix.RecordIdResponse;

/**
 * Hands each device registration to a new EnrollmentAction.
 */
final class RegisterExecutor implements RequestFactories.RegisterRequestFactory {
  @Override
  public RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse> create(EnrollmentRegisterRequest request) {
    return new EnrollmentAction();
  }
}
