/*
 * Adds client headers to every request: User-Agent, an Accept header for JSON, a default
 * Accept-Version when the request sets none, and Accept-Language from the device locale.
 * Subclasses reuse requestBuilder to add their own headers.
 */
package co.rallaro.sdk.api.http;

import co.rallaro.sdk.ProxySDK;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UnauthenticatedInterceptor implements Interceptor {

  private static String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
  private static String HEADER_USER_AGENT = "User-Agent";
  public static String HEADER_ACCEPT_VERSION = "Accept-Version";
  private static String HEADER_ACCEPT = "Accept";
  private static String HEADER_ACCEPT_JSON = "application/json";

  public UnauthenticatedInterceptor() {}

  @Override
  public Response intercept(Chain chain) throws IOException {
    return chain.proceed(requestBuilder(chain).build());
  }

  /**
   * Returns a basic request builder with the necessary headers set.
   * @param chain the calling chain
   * @return the request builder
   */
  protected Request.Builder requestBuilder(Chain chain) {
    // Read before building so a version set by the caller is kept and the default is added only
    // when it is missing.
    String acceptVersion = chain.request().header(HEADER_ACCEPT_VERSION);

    Request.Builder builder = chain.request()
        .newBuilder()
        .addHeader(HEADER_USER_AGENT, ProxySDK.getUserAgent())
        .addHeader(HEADER_ACCEPT, HEADER_ACCEPT_JSON);

    if (acceptVersion == null) {
      // Default API version when the request does not set one
      builder.addHeader(HEADER_ACCEPT_VERSION, "2021-01-07");
    }

    String languageIdentifier = Locale.getDefault().toLanguageTag();
    // US English is listed alone; any other locale puts en-US second as a fallback, for example
    // "fr-FR;q=1.0, en-US;q=0.5".
    if (languageIdentifier.equals("en-US")) {
      builder.addHeader(HEADER_ACCEPT_LANGUAGE, String.format("%s;q=1.0", languageIdentifier));
    } else {
      builder.addHeader(HEADER_ACCEPT_LANGUAGE, String.format("%s;q=1.0, en-US;q=0.5", languageIdentifier));
    }

    return builder;
  }
}
