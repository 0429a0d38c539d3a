package co.rallaro.sdk.services;

import co.rallaro.sdk.api.HealthResult;

/** The state of a health read: complete holds what was read once it is done. */
public class HealthReadStatus {
    public final HealthResult complete;

    private HealthReadStatus(HealthResult complete) {
        this.complete = complete;
    }

    public static HealthReadStatus COMPLETE(HealthResult result) {
        return new HealthReadStatus(result);
    }
}
