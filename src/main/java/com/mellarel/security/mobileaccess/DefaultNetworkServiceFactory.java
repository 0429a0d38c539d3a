/*
 * Builds DefaultNetworkService instances that share one TLS validation mode and one User-Agent
 * string. That string is computed once, in the constructor, from the app's package name and
 * version, a fixed SDK version and the Android release. The create overloads differ in the
 * timeout, which defaults to 60 seconds, and in whether an Authorization bearer header built from
 * the session token is added. Each call returns a new service with its own new header map.
 */
package com.mellarel.security.mobileaccess;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DefaultNetworkServiceFactory implements NetworkServiceFactory {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkServiceFactory.class);

    private final String mDefaultUserAgent;
    private final CloudTlsValidationMode mCloudTlsValidationMode;

    DefaultNetworkServiceFactory(Context context, CloudTlsValidationMode mode) {
        mDefaultUserAgent = getUserAgent(context);
        mCloudTlsValidationMode = mode;
    }

    private static String getUserAgent(Context context) {

        final String packageName = context.getPackageName();
        String versionName;
        try {
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("Cannot get PackageInfo", e);
            // Falling back to "0.0" keeps the User-Agent well formed, for example "<package>/0.0
            // SDK/15.04.037 Android/<release>".
            versionName = "0.0";
        }
        return String.format(
                Locale.getDefault(),
                "%s/%s SDK/%s Android/%s",
                packageName,
                versionName,
                "15.04.037",
                Build.VERSION.RELEASE);
    }

    @Override
    public NetworkService create() {
        return create(60);
    }

    @Override
    public NetworkService create(int requestTimeoutSeconds){
        final Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mDefaultUserAgent);

        return new DefaultNetworkService(headers, mCloudTlsValidationMode, requestTimeoutSeconds);
    }

    @Override
    public NetworkService create(Jwt sessionKeyToken) {
        return create(sessionKeyToken, 60);
    }

    @Override
    public NetworkService create(Jwt sessionKeyToken, int requestTimeoutSeconds) {
        final Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mDefaultUserAgent);
        // The token's toString form is sent as the bearer credential on every request made by the
        // returned service.
        headers.put("Authorization", "Bearer " + sessionKeyToken.toString());

        return new DefaultNetworkService(headers, mCloudTlsValidationMode, requestTimeoutSeconds);
    }
}
