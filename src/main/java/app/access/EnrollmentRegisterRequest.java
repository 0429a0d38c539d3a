/*
 * Request for the register step, which yields a RecordIdResponse and carries connected and
 * verified flags. The one-argument constructor leaves verified false.
 */
package app.access;

import tortanix.RecordIdResponse;

import java.util.UUID;

class EnrollmentRegisterRequest implements TypedRequest<RecordIdResponse> {
    /**
     * A fixed literal, so every instance holds the same value.
     */
    private final UUID registerUuid = UUID.fromString("88888888-4444-4444-4444-CCCCCCCCCCCC");
    private final boolean connected;
    private final boolean verified;

    EnrollmentRegisterRequest(boolean connected) {
        this.connected = connected;
        verified = false;
    }

    EnrollmentRegisterRequest(boolean connected, boolean verified) {
        this.connected = connected;
        this.verified = verified;
    }

    @Override
    public Class<RecordIdResponse> getResponseType() {
        return RecordIdResponse.class;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isVerified() {return verified;}

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EnrollmentRegisterRequest)){
            return false;
        }
        EnrollmentRegisterRequest eRequest = (EnrollmentRegisterRequest) obj;
        // Compares only registerUuid, which is the same for all instances, so any two register
        // requests are equal and share one hash, whatever their flags.
        return registerUuid.equals(eRequest.registerUuid);
    }

    @Override
    public int hashCode() {
        return registerUuid.hashCode();
    }

    @Override
    public String toString() {
        return "AlEnrollmentRegisterRequest " + "{" +
                "" + registerUuid +
                ", " + " " + connected +
                "}";    }


    @Override
    public String getCacheKey() {
        // Fixed cache key shared by all register requests.
        return "access.enroll.device_id";
    }
}
