/*
 * Collects what AccessSdk.configure needs through chained setters that each return this. Every
 * field starts null and stays null unless it is set.
 */
package app.access.models;

import android.app.Application;

import java.util.Map;
import java.util.UUID;

/**
 * What AccessSdk.configure takes: the host application, the subscription key (the SDK's options)
 * and optional properties such as "apiBaseUrl".
 */
public class AccessConfig {
    private Application application;
    private UUID subscriptionKey;
    private Map<String, String> properties;

    public AccessConfig setApplication(Application application) {
        this.application = application;
        return this;
    }

    public AccessConfig setSubscriptionKey(UUID subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
        return this;
    }

    public AccessConfig setProperties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the subscription key; the getter's name differs from the setter's.
     */
    public UUID getOptions() {
        return subscriptionKey;
    }

    /**
     * May be null when setProperties was never called. The map is kept as given, not copied.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
