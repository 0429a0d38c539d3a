package app.access;

import io.reactivex.Single;

import java.io.IOException;

/**
 * One request step; may throw IOException before any Single exists.
 */
@FunctionalInterface
interface RequestExecutor<Q, P> {

  /**
   * Executes the request and returns the response.
   *
   * @param query the request data
   * @return the response
   */
  Single<P> apply(Q query) throws IOException;

}
