/*
 * Registers a device through the enrollment service. On success it stores the returned record id
 * as the session id on the SDK's session builder, under the SDK lock.
 */
package app.access;

import app.util.Preconditions;

import tortanix.RecordIdResponse;

import io.reactivex.Single;

import java.io.IOException;

final class EnrollmentAction implements RequestExecutor<EnrollmentRegisterRequest, RecordIdResponse> {
    private final EnrollmentService enrollmentService = Preconditions.checkNotNull(AccessSdk.getServices().get(EnrollmentService.class), "Enrollment service must not be null");

    private static void notifyEnrolled(final RecordIdResponse result) {
        // withCore also reruns its event reporter check after setting the id.
        AccessSdk.withCore(core -> sendEnrollment(result, core));
    }

    private static void sendEnrollment(RecordIdResponse result, SessionBuilder core) {
        core.withSessionId(result.getId());
    }

    @Override
    public Single<RecordIdResponse> apply(EnrollmentRegisterRequest request) throws IOException {
        return this.enrollmentService.registerDevice(request).doOnSuccess(result -> notifyEnrolled(result));
    }
}
