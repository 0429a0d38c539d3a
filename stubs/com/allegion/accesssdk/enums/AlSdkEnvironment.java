// Stand-in for the Allegion-style SDK's environment (no registry serves the SDK): one environment,
// with no App Center app id of its own and crash tracking off. Its API base URL is the setting
// "allegion.api.url" (a system property), by default the stand-in server on this machine.
package com.allegion.accesssdk.enums;

public enum AlSdkEnvironment {
    PRODUCTION("", false);

    private final String appCenterAppId;
    private final boolean trackCrashes;

    AlSdkEnvironment(String appCenterAppId, boolean trackCrashes) {
        this.appCenterAppId = appCenterAppId;
        this.trackCrashes = trackCrashes;
    }

    public static AlSdkEnvironment getCurrent() {
        return PRODUCTION;
    }

    public String getAppCenterAppId() {
        return appCenterAppId;
    }

    public boolean getTrackCrashes() {
        return trackCrashes;
    }

    public String getApiBaseUrl() {
        return System.getProperty("allegion.api.url", "http://localhost:8089/");
    }
}
