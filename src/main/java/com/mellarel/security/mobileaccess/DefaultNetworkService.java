/*
 * Runs HTTP(S) requests on a new background thread for each subscription and returns the results
 * as RxJava Observables, with a JSON layer on top. The constructor builds one TLS socket factory
 * whose trust manager applies the given CloudTlsValidationMode: it accepts any chain, defers to
 * the platform's default trust manager, or requires the leaf certificate's RSA modulus to match
 * one of two embedded hex keys. threadDataRequest does the raw exchange and yields the status,
 * body bytes and headers. threadRequest serialises a JSONObject body, calls threadDataRequest, and
 * parses the reply as JSON. dataRequest and request add observeOn with the wrapped main-thread
 * scheduler, and the get/post/delete shorthands all go through request.
 */
package com.mellarel.security.mobileaccess;

import android.annotation.SuppressLint;

import rx.subscriptions.Subscriptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

class DefaultNetworkService implements NetworkService {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultNetworkService.class);

    /**
     * Lowercase hex of an RSA modulus. In the pinning mode the leaf certificate's modulus,
     * rendered with BigInteger.toString(16), must equal this constant or the other key constant.
     */
    private static final String GALLAGHER_CLOUD_PUBLIC_KEY =
            "b93defbbe8017fee49ba7ed0baad18a2abbdab9174fe16f520147f0020ed039c6489bc94184b57eb87788173082545cd8aa7b6df47" +
            "7f1d0a8349543a0b00692d0d3c7fd668faa69771ffb444160a2f73e511bb79f563fc8e3039ed779bbdb7ccb700ee4890feb8a91a" +
            "3e1bd6f4f22625279563ca8e39566c78d02cde461545172ff4b4532f477ba87def1985b816a42cef34de3a481b5b94dc27084ce10" +
            "5cf93117e68c5a2140aa41d627ab339c20d9a54cc8d600ee5a3280bbe2118c53c2e8ccb91835fac5f9fcef522138dfceba88a22a" +
            "cb360c87d7b6180e822ec6f3ad8a9ec6b0e28a89df0fa69bd7144de6f5ddd336ac57bc24d72c62c73a13b76f70727";

    private static final String GALLAGHER_IO_PUBLIC_KEY =
            "d2d85ea78f6add116e6f12dcf837c4372e7e15d883d26edf6a71897fd103b1a917f73be150ff8ac5bd25c00a3296a60223dd2c828" +
            "1e87c95bd7c0bba8dbf51a90589c228c493c4eb55aa83ba57de0cdb3fc11cf161b5b24be0fbabb3f6a06b0d3c60d02ef5214b36" +
            "71c02e3a78b0c6d127295b12adc2b6dc93506698fecab99688385d89ebe71347c7281952003b57d3679f9bbda8da0a452fe15033" +
            "ca0a9710dabc1d8289a62483d612a0f8d77a462c5cf10ae5419b6349e6437e643cf7f6d0f09b3db1074b2ccc75b96a3ae8a5c8b0" +
            "627f01560cb228d15fb345b246e53feebdfee56b543a7c6f002b309e8b47d3c55519c9834a02e39ab9fa20a713f4a4f9";

    /**
     * Shared zero-length body, used when the connection offers no stream. Because its length is 0,
     * threadRequest turns it into a null JSON object instead of parsing it.
     */
    private static final byte[] NO_RESPONSE_BYTES = new byte[]{};

    /**
     * Headers sent on every request. threadDataRequest layers per-call headers over a copy of this
     * map, so this map is not changed there.
     */
    private final Map<String, String> mDefaultHeaders;
    private final SSLSocketFactory mSocketFactory;
    private final HostnameVerifier mHostnameVerifier;
    /**
     * Platform trust manager found by the constructor. It stays null if the lookup fails, and then
     * the ANY_VALID_CERTIFICATE_REQUIRED checks only log a warning and accept the chain.
     */
    private X509TrustManager mDefaultTrustManager = null;
    /**
     * In seconds. It is multiplied by 1000 for both the connect and the read timeout, so 60 gives
     * 60000 ms for each.
     */
    private int mDefaultRequestTimeout;

    @FunctionalInterface
    interface DefaultTrustChecker {
        void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException;
    }

    DefaultNetworkService(
            Map<String, String> defaultHeaders,
            CloudTlsValidationMode cloudTlsValidationMode,
            int timeoutSeconds) {

        mDefaultHeaders = defaultHeaders;
        mDefaultRequestTimeout = timeoutSeconds;

        try {
            // Initialising with a null KeyStore makes the factory use the system's default set of
            // trusted CAs. Only the first X509TrustManager it returns is kept.
            TrustManagerFactory tmf=TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    mDefaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // A failure here is only logged and construction continues, leaving
            // mDefaultTrustManager null.
            LOG.error("Can't get default trust manager!", e);
        }

        try {

            X509TrustManager trustManager = new X509TrustManager() {

                // Both checkServerTrusted variants go through this method. An empty chain or auth
                // type raises IllegalArgumentException before the mode is looked at.
                // ALLOW_INVALID_CERTIFICATE returns at once, ANY_VALID_CERTIFICATE_REQUIRED runs
                // the supplied checker, and every other mode falls through to modulus pinning.
                private void checkServer(X509Certificate[] cert, String authType, DefaultTrustChecker checker) throws CertificateException {

                    if (cert == null || cert.length == 0) {
                        throw new IllegalArgumentException("Certificate chain is null or zero-length");
                    }

                    if (authType == null || authType.length() == 0) {
                        throw new IllegalArgumentException("AuthType is null or zero-length");
                    }

                    if (cloudTlsValidationMode == CloudTlsValidationMode.ALLOW_INVALID_CERTIFICATE) {
                        return; //Don't check anything
                    }

                    if (cloudTlsValidationMode == CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED) {
                        checker.checkServerTrusted(cert, authType);
                        return;
                    }

                    // Only accept a server certificate whose RSA modulus matches one of the known keys
                    List<String> fingerPrints = Arrays.asList(GALLAGHER_CLOUD_PUBLIC_KEY, GALLAGHER_IO_PUBLIC_KEY);

                    boolean foundMatch = false;
                    // Only cert[0], the server's own certificate, is inspected. A key that is not
                    // RSA makes this cast throw ClassCastException.
                    final String sigHex = ((RSAPublicKey) cert[0].getPublicKey()).getModulus().toString(16);

                    for( String key : fingerPrints ) {
                        // matches treats the key as a regular expression. The constants hold only
                        // hex digits, so this is a whole-string comparison with the modulus.
                        if (sigHex.matches(key)) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (!foundMatch) {
                        throw new CertificateException("No trusted certificate found");
                    }
                }

                // This overload is not part of the X509TrustManager interface. It passes the host
                // name through so the platform's host-aware check can be used when one is
                // available.
                public void checkServerTrusted(X509Certificate[] cert, String authType, String host) throws CertificateException {
                    checkServer(cert, authType, new DefaultTrustChecker() {
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            if (mDefaultTrustManager == null) {
                                LOG.warn("CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED: Can't get default trust manager, fallback to ALLOW_INVALID_CERTIFICATE");
                            } else {
                                try {
                                    // Prefer the host-aware check when the platform trust manager provides one
                                    final Method method = mDefaultTrustManager.getClass().getMethod("checkServerTrusted", X509Certificate[].class, String.class, String.class);
                                    method.invoke(mDefaultTrustManager, chain, authType, host);
                                } catch(InvocationTargetException e) {
                                    // The invoked method's own CertificateException arrives
                                    // wrapped in InvocationTargetException. It is unwrapped here
                                    // so callers see the real rejection.
                                    if (e.getCause() instanceof CertificateException) {
                                        throw (CertificateException) e.getCause();
                                    }
                                } catch (NoSuchMethodException | IllegalAccessException e) {
                                    mDefaultTrustManager.checkServerTrusted(chain, authType);
                                }
                            }
                        }
                    });
                }

                @Override
                public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
                    checkServer(cert, authType, new DefaultTrustChecker() {
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            if (mDefaultTrustManager == null) {
                                LOG.warn("CloudTlsValidationMode.ANY_VALID_CERTIFICATE_REQUIRED: Can't get default trust manager, fallback to ALLOW_INVALID_CERTIFICATE");
                            } else {
                                // Plain check against the system CAs, with no host name.
                                mDefaultTrustManager.checkServerTrusted(chain, authType);
                            }
                        }
                    });
                }

                @Override
                @SuppressLint("TrustAllX509TrustManager")
                public void checkClientTrusted(X509Certificate[] xcs, String string) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            // Only the custom trust manager is installed. The null key managers mean no client
            // certificate is presented, and the null SecureRandom selects the default source.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            mSocketFactory = context.getSocketFactory();

            // In the permissive mode the host name check is relaxed as well, so any non-null host
            // name passes. In the other modes the field stays null and connections keep their
            // default verifier.
            if (cloudTlsValidationMode == CloudTlsValidationMode.ALLOW_INVALID_CERTIFICATE) {
                mHostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return (hostname != null);
                    }
                };
            } else {
                mHostnameVerifier = null;
            }
        } catch (GeneralSecurityException e) {
            // Any security setup failure in construction is rethrown as an unchecked Error, so
            // callers of the constructor have no checked exception to handle.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Nothing happens until subscription. Each subscription starts its own thread and opens a new
     * connection, so subscribing twice sends the request twice. It emits one HttpResponse and then
     * completes, or it reports an IOException through onError, and all of this happens on that
     * worker thread. A status of 400 or more is not an error: its body comes from the error stream
     * and is emitted normally.
     */
    @Override
    public Observable<HttpResponse> threadDataRequest(final URI uri,
                                                      final String httpMethod,
                                                      final byte[] body,
                                                      final Map<String, String> additionalHttpHeaders) {
        return Observable.unsafeCreate(new Observable.OnSubscribe<HttpResponse>() {
            @Override
            public void call(final Subscriber<? super HttpResponse> subscriber) {
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A placeholder added to the subscriber is unsubscribed along with it, so
                        // polling it between steps lets the worker stop early. A stopped request
                        // emits nothing, not even onCompleted, and the finally block still
                        // disconnects.
                        final Subscription subscription = Subscriptions.empty();
                        subscriber.add(subscription);

                        HttpURLConnection httpConn = null;
                        try {
                            httpConn = (HttpURLConnection)uri.toURL().openConnection();
                            httpConn.setUseCaches(false);
                            httpConn.setConnectTimeout(mDefaultRequestTimeout * 1000);
                            httpConn.setReadTimeout(mDefaultRequestTimeout * 1000);
                            if (httpConn instanceof HttpsURLConnection) {
                                final HttpsURLConnection httpsConn = (HttpsURLConnection)httpConn;
                                // Every HTTPS connection uses the mode-specific factory built in
                                // the constructor. Plain http URLs get no TLS settings.
                                httpsConn.setSSLSocketFactory(mSocketFactory);

                                if (mHostnameVerifier != null) {
                                    httpsConn.setHostnameVerifier(mHostnameVerifier);
                                }
                            }

                            if (subscription.isUnsubscribed()) { return; }

                            httpConn.setRequestMethod(httpMethod);
                            // Working on a copy lets per-call headers replace default headers with
                            // the same key without altering mDefaultHeaders. For example,
                            // threadRequest's Content-Type is added alongside the factory's
                            // User-Agent.
                            final Map<String, String> headers = new HashMap<>(mDefaultHeaders);
                            if (additionalHttpHeaders != null) {
                                headers.putAll(additionalHttpHeaders);
                            }
                            for (Map.Entry<String, String> header: headers.entrySet()) {
                                httpConn.setRequestProperty(header.getKey(), header.getValue());
                            }

                            // Output is enabled only for a non-null body. An empty array still
                            // enables output and writes zero bytes.
                            if (body != null) {
                                httpConn.setDoOutput(true);
                                final OutputStream outputStream = httpConn.getOutputStream();
                                outputStream.write(body);
                                outputStream.flush();
                            }

                            if (subscription.isUnsubscribed()) { return; }

                            // This sends the request if it has not been sent yet, and blocks until
                            // the status line arrives or the read timeout expires.
                            final int statusCode = httpConn.getResponseCode();
                            byte[] bytes = NO_RESPONSE_BYTES;
                            // For a status of 400 or more, getInputStream throws, so the error
                            // stream is read instead. The error stream may be null, and then the
                            // body stays NO_RESPONSE_BYTES.
                            final InputStream inputStream = (statusCode >= 400)
                                    ? httpConn.getErrorStream()
                                    : httpConn.getInputStream();
                            if (inputStream != null){
                                final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                                // The body is read in 512-byte chunks, with a check for
                                // unsubscription before each read, so a cancelled download stops
                                // after at most one more chunk.
                                final byte[] buffer = new byte[512];
                                while (true) {
                                    // Only read the full input if the subscription hasn't been unsubscribed
                                    if (subscription.isUnsubscribed()) { return; }

                                    final int bytesRead = bufferedInputStream.read(buffer);
                                    if (bytesRead == -1) {
                                        bytes = out.toByteArray();
                                        break;
                                    }
                                    out.write(buffer, 0, bytesRead);
                                }
                            }

                            // Only return the http response if the subscription hasn't been unsubscribed
                            if (subscription.isUnsubscribed()) { return; }

                            // The header fields are read here, before the finally block
                            // disconnects the connection.
                            subscriber.onNext(new HttpResponse(uri, statusCode, bytes, httpConn.getHeaderFields()));
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                        finally {
                            if (httpConn != null) {
                                httpConn.disconnect();
                            }
                        }
                    }
                });

                thread.start();
            }
        });
    }

    /**
     * Same request as threadDataRequest, but results are observed on the wrapped main-thread
     * scheduler. The network work itself still runs on the worker thread.
     */
    @Override
    public Observable<HttpResponse> dataRequest(final URI uri,
                                         final String httpMethod,
                                         final byte[] body,
                                         final Map<String, String> additionalHttpHeaders) {
        return threadDataRequest(uri, httpMethod, body, additionalHttpHeaders)
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }


    /**
     * Unless flags contains REQUEST_SENSITIVE, the method, URI and body are logged at debug level,
     * and later the response length is logged too. The body is encoded as UTF-8.
     */
    @Override
    public Observable<JsonHttpResponse> threadRequest(final URI uri,
                                               final String httpMethod,
                                               final JSONObject body,
                                               final int flags) {
        final String bodyAsString = body == null ? null : body.toString();
        if ((flags & REQUEST_SENSITIVE) == 0) {
            final String bodyMessage = bodyAsString != null
                    ? "Body = " + bodyAsString
                    : "No-Body";
            LOG.debug("{} {} {}", httpMethod, uri.toString(), bodyMessage);
        }
        final byte[] data = bodyAsString == null ? null : bodyAsString.getBytes(StandardCharsets.UTF_8);

        // A Content-Type of application/json is added only when there is a non-empty encoded body,
        // so GET and DELETE requests with a null body send none.
        final Map<String, String> additionalHeaders =
                data != null && data.length > 0
                        ? new HashMap<String, String>()
                        : null;
        if (additionalHeaders != null) {
            additionalHeaders.put("Content-Type", "application/json");
        }

        return threadDataRequest(uri, httpMethod, data, additionalHeaders)
                .flatMap(new Func1<HttpResponse, Observable<? extends JsonHttpResponse>>() {
                    @Override
                    public Observable<? extends JsonHttpResponse> call(final HttpResponse httpResponse) {
                        JSONObject jsonResponse = null;
                        // For an empty response body, jsonResponse stays null and the status is
                        // still delivered. If the body does not parse, the stream ends with a
                        // JSONException, so an error status with a non-JSON body shows up as a
                        // JSON error and not as a response.
                        if (httpResponse.getData().length > 0) {
                            if ((flags & REQUEST_SENSITIVE) == 0)  {
                                LOG.debug("{} response length = {}", uri.toString(), httpResponse.getData().length);
                            }
                            try {
                                String responseStr = new String(httpResponse.getData(), StandardCharsets.UTF_8);

                                /*
                                 * A body consisting of just "" is treated as an empty JSON object
                                 */
                                if (responseStr.length() == 2 && responseStr.contains("\"\"")) {
                                    jsonResponse = new JSONObject();
                                } else {
                                    jsonResponse = new JSONObject(responseStr);
                                }
                            } catch (JSONException e) {
                                LOG.error(String.format(Locale.getDefault(),"%s %s returning invalid JSON. HTTP status = %d",
                                        httpMethod, uri.toString(), httpResponse.getStatusCode()), e);
                                return Observable.error(e);
                            }
                        }
                        return Observable.just(
                                new JsonHttpResponse(uri,
                                        httpResponse.getStatusCode(),
                                        jsonResponse,
                                        httpResponse.getHeaders()));
                    }
                });
    }

    /**
     * threadRequest with results observed on the wrapped main-thread scheduler.
     */
    @Override
    public Observable<JsonHttpResponse> request(URI uri, String method, JSONObject body, int flags) {
        return threadRequest(uri, method, body, flags)
                .observeOn(Clock.wrap(AndroidSchedulers.mainThread()));
    }

    @Override
    public Observable<JsonHttpResponse> delete(URI uri, int timeout) {
        return request(uri, "DELETE", null, timeout);
    }

    @Override
    public Observable<JsonHttpResponse> get(URI uri, int timeout) {
        return request(uri, "GET", null, timeout);
    }

    @Override
    public Observable<JsonHttpResponse> post(URI uri, JSONObject body, int timeout) {
        return request(uri, "POST", body, timeout);
    }

    /**
     * These three shorthands call request with REQUEST_DEFAULT as flags. DELETE and GET pass no
     * body, so no Content-Type header is sent.
     */
    @Override
    public Observable<JsonHttpResponse> delete(URI uri) {
        return request(uri, "DELETE", null, REQUEST_DEFAULT);
    }

    @Override
    public Observable<JsonHttpResponse> get(URI uri) {
        return request(uri, "GET", null, REQUEST_DEFAULT);
    }

    @Override
    public Observable<JsonHttpResponse> post(URI uri, JSONObject body) {
        return request(uri, "POST", body, REQUEST_DEFAULT);
    }
}
