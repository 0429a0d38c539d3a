/*
 * Stand-in for the App Center SDK's HTTP response type (the SDK is not served by a registry).
 * Only the type is used (http.callback.HttpCallback); no member of it is called.
 */
package com.microsoft.appcenter.http;

public class HttpResponse {
}
