package co.rallaro.sdk.api;

import com.squareup.moshi.Json;

/** The kinds of fixture (reader) hardware. */
public enum DeviceType {
    @Json(name = "proxy-edge") PROXY_EDGE,
    @Json(name = "proxy-pro") PROXY_PRO,
    @Json(name = "unknown") UNKNOWN
}
