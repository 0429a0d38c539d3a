/*
 * Pairs the connected-enrollment parameters with the record and reference ids held by BaseRequest,
 * and declares DeviceIdResponse as its response type. Connectivity comes from the wrapped
 * parameters. The cache key is a fixed string, so every instance shares one key.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import tortanix.DeviceIdResponse;

import java.util.UUID;

class ConnectedEnrollmentRequest
    extends BaseRequest
    implements TypedRequest<DeviceIdResponse> {

  private final ConnectedEnrollmentParams enrollmentRequest;

  public ConnectedEnrollmentRequest(final UUID recordId, final UUID referenceId,
                                    final ConnectedEnrollmentParams enrollmentRequest) {
    super(recordId, referenceId);
    // Null is rejected here, so isConnected, equals, hashCode and toString can dereference the
    // field without further checks.
    this.enrollmentRequest =
        checkNotNull(enrollmentRequest, "Enrollment request must not be null");
  }

  @Override
  public Class<DeviceIdResponse> getResponseType() {
    return DeviceIdResponse.class;
  }

  @Override
  public boolean isConnected() {
    return enrollmentRequest.isConnected();
  }

  public ConnectedEnrollmentParams getEnrollmentRequest() {
    return enrollmentRequest;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof ConnectedEnrollmentRequest)) {
      return false;
    }
    final ConnectedEnrollmentRequest req = (ConnectedEnrollmentRequest) obj;
    // Equality needs both the base ids and the parameters to match, and hashCode XORs the same two
    // parts, so equal requests hash alike.
    return super.equals(req) && enrollmentRequest.equals(req.enrollmentRequest);
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ enrollmentRequest.hashCode();
  }

  @Override
  public String toString() {
    return "AlEnrollmentConnectedRequest "
        + "{"
        + recordId
        + ",  "
        + referenceId
        + ", "
        + enrollmentRequest
        + ",  "
        + enrollmentRequest.isConnected()
        + "}";
  }

  @Override
  public String getCacheKey() {
    return "access.enroll.connected_account_id";
  }
}
