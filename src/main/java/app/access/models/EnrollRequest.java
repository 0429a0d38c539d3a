package app.access.models;

/**
 * Enrolment and rights pull input: whether cached rights must be refreshed.
 */
public class EnrollRequest {
    private boolean refreshRequested;

    public EnrollRequest setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
        return this;
    }

    public boolean isRefreshRequested() {
        return refreshRequested;
    }
}
