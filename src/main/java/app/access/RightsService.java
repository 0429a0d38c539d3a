package app.access;

import io.reactivex.Single;

import java.io.IOException;

import app.access.models.PullPayloadsResponse;
import app.access.models.RegisterResult;

/**
 * Status checks go through fetchStatus. fetchRights returns the full credential response rather
 * than a status.
 */
interface RightsService {

  /**
   * Fetches secure credentials.
   *
   * @param request        request for secure credentials.
   * @return a future with results of fetching the secure credentials.
   * @throws IOException              if unable to fetch secure credentials.
   */
  Single<RegisterResult> fetchRights(RightsPullRequest request) throws IOException;

  /**
   * Fetches the status of the secure credentials.
   *
   * @param request request for the status of secure credentials.
   * @return a future with results of fetching the status of the secure credentials.
   * @throws IOException              if the status of the secure credentials cannot be fetched.
   */
  Single<PullPayloadsResponse> fetchStatus(RightsStatusRequest request) throws IOException;
}
