package app.access;

import tortanix.ReferenceIdResponse;

/**
 * Hands each account creation to a new EnrollmentHandler.
 */
final class CreateExecutor implements RequestFactories.CreateRequestFactory {
  @SuppressWarnings("unchecked")
  @Override
  public RequestExecutor<EnrollmentCreateRequest, ReferenceIdResponse> create(EnrollmentCreateRequest request) {
    return new EnrollmentHandler();
  }
}
