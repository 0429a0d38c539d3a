/*
 * Holds an error body returned by the API. Moshi maps the snake_case error_description, error_uri
 * and error_code keys onto these fields, and toString joins all four values into one line for
 * logging.
 */
package co.rallaro.sdk.api;

import com.squareup.moshi.Json;

public class Error {

  public static final String INVALID_REFRESH_TOKEN = "invalid_grant/invalid_refresh_token";
  public final String error;
  @Json(name = "error_description")
  final String errorDescription;
  @Json(name = "error_uri")
  final String errorUri;
  @Json(name = "error_code")
  public final String errorCode;

  public Error(String error, String errorDescription, String errorUri, String errorCode) {
    this.error = error;
    this.errorDescription = errorDescription;
    this.errorUri = errorUri;
    this.errorCode = errorCode;
  }

  @Override
  public String toString() {

    return String.format("error: %s, description: %s, uri: %s, code: %s", error, errorDescription,
        errorUri,
        errorCode);
  }
}
