package com.mellarel.security.mobileaccess;

import java.net.URI;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

/**
 * Represents the public API of an object that is responsible for network communications with a {@link Site}.
 */
interface NetworkService {

    /** Defines this request as containing sensitive content such as personal details, formatted credential numbers. */
    public static final int REQUEST_SENSITIVE = 0x0100;

    /** The default value for flags. */
    public static final int REQUEST_DEFAULT = 0x0000;

    /**
     * Interface fields are implicitly public static final, so this is one compile-time constant
     * shared by every implementation.
     */
    int DEFAULT_REQUEST_TIMEOUT = 60;

    /**
     * Performs a HTTP GET request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> get(final URI uri);

    /**
     * Performs a HTTP GET request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param flags specific request properties such as REQUEST_SENSITIVE.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> get(final URI uri, final int flags);

    /**
     * Performs a HTTP DELETE request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> delete(final URI uri);

    /**
     * Performs a HTTP DELETE request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param flags specific request properties such as REQUEST_SENSITIVE.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> delete(final URI uri, final int flags);

    /**
     * Performs a HTTP POST request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param request the body of the POST request in JSON format.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> post(final URI uri, final JSONObject request);

    /**
     * Performs a HTTP POST request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param request the body of the POST request in JSON format.
     * @param flags specific request properties such as REQUEST_SENSITIVE.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> post(final URI uri, final JSONObject request, final int flags);

    /**
     * Performs a HTTP request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param method the HTTP method of the request.
     * @param request the body of the request in JSON format.
     * @param flags specific request properties such as REQUEST_SENSITIVE.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> threadRequest(final URI uri, final String method, final JSONObject request, final int flags);

    /**
     * Performs a HTTP request with a raw bytes body and headers to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param method the HTTP method of the request.
     * @param requestBody the body of the request in raw bytes.
     * @param headers key-value pairs of request headers as String
     * @return an observable emitting an HttpResponse object.
     */
    public Observable<HttpResponse> dataRequest(final URI uri, final String method, final byte[] requestBody, final Map<String, String> headers);

    /**
     * Performs a HTTP request with a raw bytes body and headers to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param method the HTTP method of the request.
     * @param requestBody the body of the request in raw bytes.
     * @param headers key-value pairs of request headers as String
     * @return an observable emitting an HttpResponse object.
     */
    public Observable<HttpResponse> threadDataRequest(final URI uri, final String method, final byte[] requestBody, final Map<String, String> headers);

    /**
     * Performs a HTTP request to the provided {@link URI}.
     *
     * @param uri the URI of the endpoint to communicate with.
     * @param method the HTTP method of the request.
     * @param request the body of the request in JSON format.
     * @param flags specific request properties such as REQUEST_SENSITIVE.
     * @return an observable emitting a JsonHttpResponse object.
     */
    public Observable<JsonHttpResponse> request(final URI uri, final String method, final JSONObject request, final int flags);
}
