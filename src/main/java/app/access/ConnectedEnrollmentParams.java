/*
 * Wraps an EnrollmentRequest as a typed SDK request whose result is a ConnectedEnrollmentResult
 * and which always reports itself as connected. The constructor rejects a request that lacks an id
 * token or an integration id, so both are present when the object is built.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import app.access.models.ConnectedEnrollmentResult;
import app.access.models.EnrollmentRequest;

/**
 * Connected-account enrolment of this device with an integration's id token.
 */
final class ConnectedEnrollmentParams implements TypedRequest<ConnectedEnrollmentResult> {
  private final EnrollmentRequest request;

  ConnectedEnrollmentParams(EnrollmentRequest request) {
    this.request = checkNotNull(request, "Request must not be null");
    checkNotNull(request.getIdToken(), "Id token must not be null");
    checkNotNull(request.getIntegrationId(), "Integration id must not be null");
  }

  String getIdToken() {
    return request.getIdToken();
  }

  java.util.UUID getIntegrationId() {
    return request.getIntegrationId();
  }

  @Override
  public boolean isConnected() {
    return true;
  }

  @Override
  public Class<ConnectedEnrollmentResult> getResponseType() {
    return ConnectedEnrollmentResult.class;
  }

  @Override
  public String getCacheKey() {
    // The key varies only with the integration id, while equality and hashing defer to the whole
    // wrapped request.
    return "access.enroll.connected." + request.getIntegrationId();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ConnectedEnrollmentParams && request.equals(((ConnectedEnrollmentParams) o).request);
  }

  @Override
  public int hashCode() {
    return request.hashCode();
  }

  @Override
  public String toString() {
    return "AlEnrollmentRequest {" + request.getIntegrationId() + "}";
  }
}
