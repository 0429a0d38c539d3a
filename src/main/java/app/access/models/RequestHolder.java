/*
 * Wraps one EnrollmentRequest; the reference is stored as given and may be null.
 */
package app.access.models;

/**
 * Carries a connected-account enrolment request.
 */
public class RequestHolder {
    private final EnrollmentRequest request;

    public RequestHolder(EnrollmentRequest request) {
        this.request = request;
    }

    public EnrollmentRequest getRequest() {
        return request;
    }
}
