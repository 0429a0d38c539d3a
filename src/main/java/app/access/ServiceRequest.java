package app.access;

/**
 * A request the SDK runs: whether it belongs to a connected account and whether it must skip
 * cached results.
 */
interface ServiceRequest {
  default boolean isConnected() {
    return false;
  }

  default boolean isForceRefresh() {
    return false;
  }
}
