package app.access;


/**
 * Typed request with a response type.
 *
 * @param <P> type of payload for the response.
 */
public interface TypedRequest<P> extends ServiceRequest {

  /**
   * Gets the type of the response.
   *
   * @return type of the response.
   */
  Class<P> getResponseType();

  /**
   * Generates a cache key for this request.
   *
   * @return cache key for this request.
   */
  String getCacheKey();

}
