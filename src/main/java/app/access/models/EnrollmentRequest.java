/*
 * Carries the id token and the integration id for connected-account enrolment through chained
 * setters that return this.
 */
package app.access.models;

import java.util.Objects;
import java.util.UUID;

/**
 * Connected-account enrolment input: the id token the integration issued and the integration's id.
 */
public class EnrollmentRequest {
    private String idToken;
    private UUID integrationId;

    public EnrollmentRequest setIdToken(String idToken) {
        this.idToken = idToken;
        return this;
    }

    public EnrollmentRequest setIntegrationId(UUID integrationId) {
        this.integrationId = integrationId;
        return this;
    }

    public String getIdToken() {
        return idToken;
    }

    public UUID getIntegrationId() {
        return integrationId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EnrollmentRequest)) {
            return false;
        }
        EnrollmentRequest other = (EnrollmentRequest) o;
        // Both fields must match, and Objects.equals lets unset fields compare equal to each
        // other.
        return Objects.equals(idToken, other.idToken) && Objects.equals(integrationId, other.integrationId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so the class works as a map key while
        // its fields stay unchanged.
        return Objects.hash(idToken, integrationId);
    }
}
