/*
 * Casts each incoming object to a connected enrollment request and passes its reference ID and
 * enrollment request to the enrollment service.
 */
package app.access;

import io.reactivex.Single;

import java.io.IOException;

import app.util.Preconditions;

/**
 * Runs connected enrollment requests through the enrollment service.
 */
final class EnrollmentRequestHandler implements RequestExecutor {

  /**
   * Resolved once per handler at construction, so a missing service throws before any request
   * runs.
   */
  private final EnrollmentService enrollmentService = Preconditions.checkNotNull(AccessSdk.getServices().get
      (EnrollmentService.class),
      "Enrollment service must not be null");

  @Override
  public Single apply(Object object) throws IOException {
    final ConnectedEnrollmentRequest request = (ConnectedEnrollmentRequest) object;
    return enrollmentService.enrollConnected(request.referenceId, request.getEnrollmentRequest());
  }

}
