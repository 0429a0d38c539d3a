/*
 * An OkHttp interceptor that turns placeholder headers into real ones. A request without any
 * marker header passes through untouched. Otherwise every marker value is replaced, in order, by
 * the header it names, using the subscription key, session id and device key from the current SDK
 * session. The rebuilt request is then sent on.
 */
package app.access;

import android.util.Base64;

import com.allegion.alsecurity.exceptions.AlSecurityException;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Replaces each "AlHeader" marker of the API interfaces with the header it names: the JSON content
 * type, the subscription key, the device's signature of the body, or the device's record id as its
 * authorization.
 */
final class HeaderInterceptor implements Interceptor {
  static final String MARKER = "AlHeader";
  static final String SUBSCRIPTION_KEY = "alle-subscription-key";
  static final String DEVICE_SIGNATURE = "alle-device-signature";

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    List<String> markers = request.headers(MARKER);
    if (markers.isEmpty()) {
      return chain.proceed(request);
    }
    Session session = (Session) AccessSdk.getCore();
    // All marker headers are dropped at once before the loop, so none of them reaches the server
    // even though each value is handled on its own.
    Request.Builder builder = request.newBuilder().removeHeader(MARKER);
    for (String marker : markers) {
      switch (marker) {
        case "CONTENT_TYPE_JSON":
          builder.header("Content-Type", "application/json");
          break;
        case "SUBSCRIPTION_KEY":
          builder.header(SUBSCRIPTION_KEY, String.valueOf(session.getConfig().getSubscriptionKey()));
          break;
        case "DEVICE_SIG":
          // The signature covers the exact body bytes; an absent body is signed as zero bytes.
          builder.header(DEVICE_SIGNATURE, signBody(session, request));
          break;
        case "AUTH":
          builder.header("Authorization", "Bearer " + session.getSessionId());
          break;
        default:
          // An unrecognised marker fails the call with an IOException, which OkHttp reports to the
          // caller in the same way as a network error.
          throw new IOException("Unknown header marker " + marker);
      }
    }
    return chain.proceed(builder.build());
  }

  private static String signBody(Session session, Request request) throws IOException {
    Buffer body = new Buffer();
    if (request.body() != null) {
      request.body().writeTo(body);
    }
    try {
      return Base64.encodeToString(session.signWithDeviceKey(body.readByteArray()), Base64.NO_WRAP);
    } catch (AlSecurityException e) {
      throw new IOException("Unable to sign the request", e);
    }
  }
}
