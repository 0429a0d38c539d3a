/*
 * Adds a bearer access token to each request on top of the base headers and recovers once from a
 * 401. With no access token the request is not sent, and a locally built 400 response is returned.
 * On a 401 the token is read again. If it changed while the request was in flight, the request is
 * simply resent. If not, refreshOAuthToken passes the stored refresh token to
 * ProxySDK.refreshToken and resends on success. The access token comes from the SDK component's
 * resolver, while the refresh token comes from the store given to the constructor.
 */
package co.rallaro.sdk.api.http;

import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.Token;
import co.rallaro.sdk.util.OAuthTokenStore;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * Interceptor class which adds necessary headers which require authentication to the request,
 * such as the access token.
 */
public class AuthenticatedInterceptor extends UnauthenticatedInterceptor {

  private static final String AUTH_HEADER = "Authorization";
  private static final String AUTH_HEADER_BEARER_FORMAT = "Bearer %s";

  private OAuthTokenStore oAuthTokenStore;

  public AuthenticatedInterceptor(OAuthTokenStore oAuthTokenStore) {
    this.oAuthTokenStore = oAuthTokenStore;
  }

  private String getAccessToken() {
    String result = null;

    if (ProxySDK.getComponent() != null
        && ProxySDK.getComponent().oAuthResolver() != null) {
      Token token = ProxySDK.getComponent().oAuthResolver().loadToken();

      if (token != null) {
        result = token.accessToken;
      }
    }

    return result;
  }

  private String getAuthorizationHeader(String token) {
    return String.format(AUTH_HEADER_BEARER_FORMAT, token);
  }

  /**
   * Attempts to refresh the auth token.
   *
   * @param chain the chain
   * @param response the response
   * @return refreshed response
   * @throws IOException thrown when the retried request fails
   */
  private synchronized Response refreshOAuthToken(Interceptor.Chain chain, Response response)
      throws IOException {

    // Runs under the instance lock, so concurrent 401s refresh one at a time. If the current token
    // no longer matches the Authorization header the failed request carried, another call has
    // already refreshed it and only a resend is needed.
    String currentAccessToken = getAccessToken();
    if (currentAccessToken != null
        && !getAuthorizationHeader(currentAccessToken).equals(response.request().header(AUTH_HEADER))) {
      ResponseBody staleBody = response.body();
      if (staleBody != null) {
        // Closed before resending so the discarded response does not keep holding its connection.
        staleBody.close();
      }
      return chain.proceed(requestBuilder(chain).build());
    }
    Token oAuthToken = oAuthTokenStore.loadToken();
    String refreshToken = null;

    if (oAuthToken != null) {
      refreshToken = oAuthToken.refreshToken;
    }

    if (!android.text.TextUtils.isEmpty(refreshToken)) {
      try {
        if (ProxySDK.refreshToken(refreshToken) != null) {
          ResponseBody body = response.body();
          if (body != null) {
            body.close();
          }

          response = chain.proceed(requestBuilder(chain).build());
        }
      } catch (OAuthException ex) {
        Timber.e(
            new Exception(ex),
            "OAuthException: code=%d, message=%s",
            ex.getErrorCode(),
            ex.getErrorMessage());
      }
    } else {
      Timber.e(new Exception(), "RefreshToken null during OAuth refresh flow");
    }
    // When the refresh fails or is skipped, the original 401 response is returned unchanged.
    return response;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    String requestAccessToken = getAccessToken();

    if (TextUtils.isEmpty(requestAccessToken)) {
      Timber.e(new Exception(), "AccessToken null, not sending request");
      ResponseBody responseBody =
          ResponseBody.create("Synthetic Bad Request", MediaType.get("text/plain"));

      // Built locally and never sent to the server, so callers see an ordinary 400 instead of an
      // exception.
      return new Response.Builder()
          .code(HttpURLConnection.HTTP_BAD_REQUEST)
          .protocol(Protocol.HTTP_2) // This request never hit the server, we can assume HTTP/2.
          .message("Synthetic Bad Request")
          .body(responseBody)
          .request(chain.request())
          .build();
    }

    Response response = chain.proceed(requestBuilder(chain).build());

    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
      String currentAcccessToken = getAccessToken();
      // With no current token, the 401 is returned as is.
      if (currentAcccessToken != null) {
        if (currentAcccessToken.equals(requestAccessToken)) {
          Timber.w("Access token has not been refreshed since request failed, refreshing now");
          response = refreshOAuthToken(chain, response);
        } else {
          Timber.w("Access token has been refreshed since request failed, retrying now");
          ResponseBody body = response.body();
          if (body != null) {
            body.close();
          }
          response = chain.proceed(requestBuilder(chain).build());
        }
      }
    }

    return response;
  }

  @Override
  protected Request.Builder requestBuilder(Chain chain) {
    // Reads the token afresh on each call, so a resend picks up a refreshed token. Starting from
    // chain.request() each time keeps headers from piling up across resends.
    return super.requestBuilder(chain)
        .addHeader(AUTH_HEADER, getAuthorizationHeader(getAccessToken()));
  }
}
