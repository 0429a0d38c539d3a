package app.access;

import java.util.UUID;

import app.access.models.EnrollRequest;
import app.access.models.RegisterResult;

/**
 * Service request from the device to pull secure credentials.
 */
final class RightsPullRequest extends BaseRequest implements
    TypedRequest<RegisterResult> {

  private final boolean forceRefresh;

  /**
   * Creates a {@link RightsPullRequest}.
   *
   * @param rightsRequestParams request containing a boolean indicating a fresh request.
   * @param userId userId
   * @param sessionId session id
   */
  public RightsPullRequest(final EnrollRequest rightsRequestParams, UUID userId, UUID sessionId) {
    super(userId, sessionId);
    // Only the refresh flag is kept from the params, read once here.
    forceRefresh = rightsRequestParams.isRefreshRequested();
  }

  @Override
  public Class<RegisterResult> getResponseType() {
    return RegisterResult.class;
  }

  @Override
  public String getCacheKey() {
    // Keyed by session alone, so pulls for different users in one session produce the same key.
    return "access.rights." + referenceId;
  }

  @Override
  public boolean isForceRefresh() {
    return forceRefresh;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RightsPullRequest)) {
      return false;
    }
    // Equality and hash come from BaseRequest only, which cannot see the private forceRefresh. A
    // forced and an unforced pull therefore compare equal.
    return super.equals((RightsPullRequest) o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public String toString() {
    return "AlRightsPullRequest {" + recordId
        + ",  " + referenceId
        + ",  " + forceRefresh + '}';
  }
}
