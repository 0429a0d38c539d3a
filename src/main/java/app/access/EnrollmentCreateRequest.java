/*
 * Request for the create step, which yields a ReferenceIdResponse; it is built from a device id
 * and flagged as connected and verified. The two-argument constructor leaves verified false.
 */
package app.access;

import static app.util.Preconditions.checkNotNull;

import tortanix.ReferenceIdResponse;

import java.util.UUID;

class EnrollmentCreateRequest implements TypedRequest<ReferenceIdResponse> {
    protected final UUID deviceId;
    private final boolean connected;
    private final boolean verified;

    public EnrollmentCreateRequest(UUID deviceId, boolean connected) {
        // Both constructors reject a null device id, which equals and hashCode rely on.
        this.deviceId = checkNotNull(deviceId, "Device Id must not be null");
        this.connected = connected;
        verified = false;
    }

    public EnrollmentCreateRequest(UUID deviceId, boolean connected, boolean verified) {
        this.deviceId = checkNotNull(deviceId, "Device Id must not be null");
        this.connected = connected;
        this.verified = verified;
    }

    @Override
    public Class<ReferenceIdResponse> getResponseType() {
        return ReferenceIdResponse.class;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public boolean isVerified() {return verified;}

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EnrollmentCreateRequest)){
            return false;
        }
        EnrollmentCreateRequest eRequest = (EnrollmentCreateRequest) obj;
        // Only the device id counts: two requests for the same device with different connected or
        // verified flags are equal and have the same hash.
        return deviceId.equals(eRequest.deviceId);
    }

    @Override
    public int hashCode() {
        return deviceId.hashCode();
    }

    @Override
    public String toString() {
        return "AlEnrollmentCreateRequest " + "{" +
                "" + deviceId +
                ", " + " " + connected +
                "}";    }

    @Override
    public String getCacheKey() {
        // Fixed key shared by every create request, whatever its device id.
        return "access.enroll.account_id";
    }
}
