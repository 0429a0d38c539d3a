/*
 * Casts each incoming object to a device creation request and returns the enrollment service's
 * Single for it.
 */
package app.access;

import io.reactivex.Single;

import java.io.IOException;

import app.util.Preconditions;

/**
 * Runs device creation requests through the enrollment service.
 */
final class EnrollmentHandler implements RequestExecutor {

  /**
   * Resolved when the handler is built, so a missing service fails construction.
   */
  private final EnrollmentService enrollmentService = Preconditions.checkNotNull(AccessSdk.getServices().get
      (EnrollmentService.class),
      "Enrollment service must not be null");

  @Override
  public Single apply(Object object) throws IOException {
    final EnrollmentCreateRequest request = (EnrollmentCreateRequest) object;
    return enrollmentService.createDevice(request);
  }

}
