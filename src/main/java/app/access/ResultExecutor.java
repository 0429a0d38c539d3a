package app.access;

import app.access.models.PullPayloadsResponse;

/**
 * Hands each payload pull to a new RightsRequestHandler.
 */
final class ResultExecutor implements RequestFactories.ResultRequestFactory {
  @SuppressWarnings("unchecked")
  @Override
  public RequestExecutor<RightsStatusRequest, PullPayloadsResponse> create(RightsStatusRequest request) {
    return new RightsRequestHandler();
  }
}
