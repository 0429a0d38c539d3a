package co.rallaro.sdk.api.http;

import android.content.Context;
import android.net.ConnectivityManager;

import co.rallaro.sdk.util.AnalyticsUtil;
import co.rallaro.sdk.util.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class RequestInterceptor implements Interceptor {

  private Level level;
  private ConnectivityManager connectivityManager;
  private AnalyticsUtil analyticsUtil;

  /**
   * The level to log at.
   */
  public enum Level {
    Network,
    Application
  }

  /**
   * Default constructor.
   *
   * @param level the log level
   * @param context the context
   * @param analyticsUtil analytics utility to log HTTP errors
   */
  public RequestInterceptor(Level level, Context context, AnalyticsUtil analyticsUtil) {
    this.level = level;

    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.analyticsUtil = analyticsUtil;
  }

  /**
   * Attaches a log entry before and after a network request.
   *
   * @param chain the chain
   * @return response
   */
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    long t1 = System.nanoTime();
    Timber.i("--> %s %s", request.method(), request.url());

    // The check runs after the outgoing log line. Failing it throws before the request is sent, so
    // no response exists.
    if (!NetworkUtil.isNetworkUp(connectivityManager)) {
      throw new IOException("Not connected to network");
    }

    Response response = chain.proceed(request);

    long t2 = System.nanoTime();
    // Logging is guarded so a failure while reading response fields cannot fail the request
    // itself.
    try {
      // Nanoseconds divided by 1e6 give milliseconds: 2,500,000 ns -> 2.5ms.
      Timber.i("<-- %s %s (req_id=%s, %.1fms)",
          response.code(),
          response.request().url(),
          response.headers().get("X-Request-Id"),
          (t2 - t1) / 1e6d);
    } catch (Exception ex) {
      Timber.e(new Exception(ex));
    }

    if (!response.isSuccessful()) {
      analyticsUtil.logNetworkError(response.request().url().toString(), response.code());
    }

    return response;
  }
}
