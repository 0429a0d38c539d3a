/*
 * Retries a request after a socket timeout or an unknown-host error, waiting one second longer
 * before each retry.
 */
package co.rallaro.sdk.api.http;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Response;

import timber.log.Timber;

public class RetryInterceptor implements Interceptor {

  private static final int MAX_RETRY_TIME = 4;

  /**
   * Recursive: retryTime counts the retries made so far. It allows at most four after the first
   * try, with waits of 1, 2, 3 and 4 seconds (10 s in all). Any other IOException is rethrown, and
   * so are those two once four retries are used.
   */
  private Response proceedWithRetry(Chain chain, int retryTime) throws IOException {
    Response response = null;
    try {
      response = chain.proceed(chain.request());
    } catch (IOException e) {
      if ((e instanceof SocketTimeoutException || e instanceof UnknownHostException)
          && retryTime < MAX_RETRY_TIME) {
        Timber.e(e, "http request timeout, retrying...");
        retryTime++;
        long delay = (long) retryTime * 1000;
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ie) {
          Timber.e(ie, "Error while delaying api retry interval");
          // Restores the interrupt flag; the retry still goes ahead.
          Thread.currentThread().interrupt();
        }
        response = proceedWithRetry(chain, retryTime);
      } else {
        Timber.e(e, "http error");
        throw e;
      }
    }

    return response;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    return proceedWithRetry(chain, 0);
  }
}
