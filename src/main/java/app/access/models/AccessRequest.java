/*
 * Describes one payload pull through chained setters that each return this. Two requests are equal
 * when the token, the access right and the requested payload type match. The refresh flag takes no
 * part, so a refreshing and a non-refreshing pull of the same payload compare equal.
 */
package app.access.models;

import java.util.Objects;
import java.util.UUID;

/**
 * A payload pull: the access token, the access right, the payload type wanted and whether cached
 * payloads must be refreshed.
 */
public class AccessRequest {
    private String accessToken;
    private boolean refreshRequested;
    private UUID accessRightId;
    private PayloadRequest payloadRequest;

    public AccessRequest setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public AccessRequest setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
        return this;
    }

    public AccessRequest setAccessRightId(UUID accessRightId) {
        this.accessRightId = accessRightId;
        return this;
    }

    public AccessRequest setPayloadRequest(PayloadRequest payloadRequest) {
        this.payloadRequest = payloadRequest;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isRefreshRequested() {
        return refreshRequested;
    }

    public UUID getAccessRightId() {
        return accessRightId;
    }

    public PayloadRequest getPayloadRequest() {
        return payloadRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccessRequest)) {
            return false;
        }
        AccessRequest other = (AccessRequest) o;
        // Compares payload types rather than PayloadRequest objects and treats a missing payload
        // request as a null type. Two requests built with separate PayloadRequest instances of the
        // same type are therefore equal.
        return Objects.equals(accessToken, other.accessToken) && Objects.equals(accessRightId, other.accessRightId)
                && Objects.equals(payloadRequest == null ? null : payloadRequest.getPayloadType(),
                        other.payloadRequest == null ? null : other.payloadRequest.getPayloadType());
    }

    @Override
    public int hashCode() {
        // Leaves the payload type out, which still keeps equal requests on equal hashes.
        return Objects.hash(accessToken, accessRightId);
    }
}
