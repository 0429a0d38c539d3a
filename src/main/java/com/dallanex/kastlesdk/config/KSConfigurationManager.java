package com.dallanex.kastlesdk.config;

import android.text.TextUtils;

/**
 * Any configured value in {@link KSConfiguration} object will be set in the SDK via this Manager.
 *
 */
public class KSConfigurationManager {

    /**
     * Scheme, host and port that replace those of the SDK's hard-coded service URLs; null keeps
     * them. Starts from the system property kastle.serverUrl (e.g. http://127.0.0.1:8090).
     */
    private static volatile String serverBaseUrl = System.getProperty("kastle.serverUrl");

    public static void setServerBaseUrl(String baseUrl) {
        serverBaseUrl = baseUrl;
    }

    /**
     * Points a service URL at the configured server base URL, keeping its path and query.
     */
    public static String resolveUrl(String url) {
        String base = serverBaseUrl;
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    /**
     * Only 1 and 2 are stored. Anything else, including the default 0, removes an earlier stored
     * type rather than keeping it.
     */
    private static void configureEnterpriseType(int enterpriseType) {
        if ( enterpriseType == 1 || enterpriseType == 2) {
            KSConfigurationPreference.setAppConfiguredEnterpriseType(enterpriseType);
        } else {
            KSConfigurationPreference.removeAppConfiguredEnterpriseTypeValue();
        }
    }

    /**
     * Null and "" both clear the stored title.
     */
    private static void configureContentTitle(CharSequence appName) {
        if (! TextUtils.isEmpty(appName)) {
            KSConfigurationPreference.setNotificationContentTitle(appName);
        } else {
            KSConfigurationPreference.removeNotificationContentTitleValue();
        }
    }

    /**
     * Method to configure the customized values in the SDK
     *
     * @param ksConfig SDK configuration object
     */
    public static synchronized void configure(KSConfiguration ksConfig) {

        // A null configuration leaves all stored values untouched.
        if (ksConfig != null) {

            configureEnterpriseType(ksConfig.getEnterpriseType());

            configureNotificationColor(ksConfig.getNotificationColor(), ksConfig.isNotificationColorConfigured());

            configureSmallIconResId(ksConfig.getNotificationSmallIconResId());

            configureContentTitle(ksConfig.getNotificationContentTitle());

            configureBLEServiceContentText(ksConfig.getNotificationBLEServiceContentText());
        }
    }

    private static void configureBLEServiceContentText(CharSequence bleServiceContentText) {
        if (! TextUtils.isEmpty(bleServiceContentText)) {
            KSConfigurationPreference.setNotificationBLEServiceContentText(bleServiceContentText);
        } else {
            KSConfigurationPreference.removeNotificationBLEServiceContentTextValue();
        }
    }

    /**
     * Value and flag are written or removed as a pair so readers never see one without the other.
     */
    private static void configureNotificationColor(int notificationColor, boolean isNotificationColorConfigured) {
        if (isNotificationColorConfigured) {
            KSConfigurationPreference.setNotificationColor(notificationColor);
            KSConfigurationPreference.setIsNotificationColorConfigured(true);
        } else {
            KSConfigurationPreference.removeNotificationColorValue();
            KSConfigurationPreference.removeIsNotificationColorConfiguredValue();
        }
    }

    private static void configureSmallIconResId(int notificationSmallIconResId) {
        // Zero is never a valid Android resource id, so it serves as "not set".
        if (0 != notificationSmallIconResId) {
            KSConfigurationPreference.setNotificationSmallIconResId(notificationSmallIconResId);
        } else {
            KSConfigurationPreference.removeNotificationSmallIconResIdValue();
        }
    }
}
