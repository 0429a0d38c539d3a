/*
 * Holds the settings the host app passes to the SDK at start-up, built once through Builder. The
 * fields are final, so they cannot be reassigned after the config is built. Each Builder setter
 * stores one value and returns the builder for chaining, and build copies the values held at that
 * moment into a new config. Settings that are never set stay null, or false for the switches.
 */
package co.rallaro.sdk;

import co.rallaro.sdk.services.NotificationInfo;
import java.util.List;

/**
 * What the host app hands to ProxySDK.init: its ids, the server environment, the look of the
 * sign-in screens, its notifications, and the logging switches.
 */
public class ProxySDKConfig {
    public final String appId;
    public final String clientId;
    public final ProxySDKEnv env;
    public final ProxySDKUITheme uiTheme;
    public final NotificationInfo defaultNotificationInfo;
    public final boolean unlockAutoDisabled;
    public final boolean apdm1;
    public final boolean fileLoggingEnabled;
    public final boolean fileLogUploadingEnabled;
    /**
     * Both lists are kept as passed to the builder, not copied.
     */
    public final List<String> fileLogUploadingDomains;
    public final List<String> fileLogUploadingUsers;
    public final boolean debugNotifications;

    /**
     * Only Builder.build calls this constructor, so every config comes from a builder.
     */
    private ProxySDKConfig(Builder b) {
        appId = b.appId;
        clientId = b.clientId;
        env = b.env;
        uiTheme = b.uiTheme;
        defaultNotificationInfo = b.defaultNotificationInfo;
        unlockAutoDisabled = b.unlockAutoDisabled;
        apdm1 = b.apdm1;
        fileLoggingEnabled = b.fileLoggingEnabled;
        fileLogUploadingEnabled = b.fileLogUploadingEnabled;
        fileLogUploadingDomains = b.fileLogUploadingDomains;
        fileLogUploadingUsers = b.fileLogUploadingUsers;
        debugNotifications = b.debugNotifications;
    }

    /**
     * A builder can be reused: a later setter call replaces the earlier value, and each build
     * makes a separate config from the values held then.
     */
    public static class Builder {
        private String appId;
        private String clientId;
        private ProxySDKEnv env;
        private ProxySDKUITheme uiTheme;
        private NotificationInfo defaultNotificationInfo;
        private boolean unlockAutoDisabled;
        private boolean apdm1;
        private boolean fileLoggingEnabled;
        private boolean fileLogUploadingEnabled;
        private List<String> fileLogUploadingDomains;
        private List<String> fileLogUploadingUsers;
        private boolean debugNotifications;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setEnv(ProxySDKEnv env) {
            this.env = env;
            return this;
        }

        public Builder setUiTheme(ProxySDKUITheme uiTheme) {
            this.uiTheme = uiTheme;
            return this;
        }

        public Builder setDefaultNotificationInfo(NotificationInfo info) {
            this.defaultNotificationInfo = info;
            return this;
        }

        public Builder setUnlockAutoDisabled(boolean disabled) {
            this.unlockAutoDisabled = disabled;
            return this;
        }

        public Builder setApdm1(boolean apdm1) {
            this.apdm1 = apdm1;
            return this;
        }

        public Builder setFileLoggingEnabled(boolean enabled) {
            this.fileLoggingEnabled = enabled;
            return this;
        }

        public Builder setFileLogUploadingEnabled(boolean enabled) {
            this.fileLogUploadingEnabled = enabled;
            return this;
        }

        public Builder setFileLogUploadingDomains(List<String> domains) {
            this.fileLogUploadingDomains = domains;
            return this;
        }

        public Builder setFileLogUploadingUsers(List<String> users) {
            this.fileLogUploadingUsers = users;
            return this;
        }

        public Builder setDebugNotifications(boolean enabled) {
            this.debugNotifications = enabled;
            return this;
        }

        /**
         * build checks nothing, so appId, clientId, env and the other object fields may be null in
         * the result.
         */
        public ProxySDKConfig build() {
            return new ProxySDKConfig(this);
        }
    }
}
