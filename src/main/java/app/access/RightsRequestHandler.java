/*
 * Casts each incoming object to a rights status request and returns the rights service's status
 * Single.
 */
package app.access;

import io.reactivex.Single;

import java.io.IOException;

import app.util.Preconditions;

/**
 * Fetches status of secure credentials.
 */
final class RightsRequestHandler implements RequestExecutor {

  /**
   * Looked up once at construction, so a missing service fails early.
   */
  private final RightsService service = Preconditions.checkNotNull(AccessSdk.getServices().get
      (RightsService.class), "Rights service must not be null");

  @Override
  public Single apply(Object object) throws IOException {
    final RightsStatusRequest request = (RightsStatusRequest) object;
    return service.fetchStatus(request);
  }

}
