/*
 * Describes a payload pull for the SDK to run. BaseRequest holds the record and reference ids, and
 * the wrapped AccessRequest supplies the cache key, the refresh flag and part of equality.
 * Storage.fetchStatus reads both.
 */
package app.access;

import app.access.models.AccessRequest;
import app.access.models.PullPayloadsResponse;

import java.util.UUID;

/**
 * Pulls the payloads of one access right for the enrolled device's account.
 */
final class RightsStatusRequest extends BaseRequest implements TypedRequest<PullPayloadsResponse> {
  private final AccessRequest request;

  RightsStatusRequest(UUID recordId, UUID referenceId, AccessRequest request) {
    super(recordId, referenceId);
    this.request = request;
  }

  AccessRequest getRequest() {
    return request;
  }

  @Override
  public Class<PullPayloadsResponse> getResponseType() {
    return PullPayloadsResponse.class;
  }

  @Override
  public String getCacheKey() {
    // For right R and payload type T the key is "access.payloads.R.T", so each payload type of a
    // right is cached separately. The payload request must be set before this is called.
    return "access.payloads." + request.getAccessRightId() + "." + request.getPayloadRequest().getPayloadType();
  }

  @Override
  public boolean isForceRefresh() {
    return request.isRefreshRequested();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RightsStatusRequest && super.equals(o) && request.equals(((RightsStatusRequest) o).request);
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ request.hashCode();
  }
}
