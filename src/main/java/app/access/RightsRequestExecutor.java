/*
 * Runs a rights pull by delegating to the RightsService looked up in the SDK's service container.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import app.access.models.RegisterResult;

import io.reactivex.Single;

import java.io.IOException;

final class RightsRequestExecutor 
        implements RequestExecutor<RightsPullRequest, RegisterResult> {

  private final RightsService rightsService;

  RightsRequestExecutor() {
    // The lookup happens once, at construction, so a missing service fails here rather than on
    // apply.
    final ServiceContainer serviceRegistry = AccessSdk.getServices();
    rightsService = checkNotNull(
        serviceRegistry.get(RightsService.class), "Rights service must not be null");
  }

  @Override
  public Single<RegisterResult> apply(final RightsPullRequest request) throws IOException {
    return rightsService.fetchRights(request);
  }
}
