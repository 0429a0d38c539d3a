/*
 * Takes the EnrollmentRequest out of a holder and rejects a missing one at construction, so
 * getRequest never returns null.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import app.access.models.EnrollmentRequest;
import app.access.models.RequestHolder;

final class EnrollmentRequestWrapper {
    private final EnrollmentRequest request;

    public EnrollmentRequestWrapper(final RequestHolder requestHolder) {
        // A null holder fails with NullPointerException before the check runs.
        request = checkNotNull(requestHolder.getRequest(), "Request must not be null");
    }

    public EnrollmentRequest getRequest() {
        return request;
    }
}
