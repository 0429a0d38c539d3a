package com.dallanex.kastlesdk.services.api.model;

/**
 * Base of every result handed to a KSServiceCallback. A null error means the call succeeded; the
 * subclasses carry the data.
 */
public class KSServiceResponse {
    private KSError error;

    public KSError getError() {
        return error;
    }

    public void setError(KSError error) {
        this.error = error;
    }
}
