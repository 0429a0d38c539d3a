/*
 * Holds the three ids that connected-account enrolment returns. Jackson builds it from the JSON
 * fields "referenceId", "recordId" and "deviceId". It is Serializable and all its fields are
 * final, so it does not change after construction.
 */
package app.access.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.UUID;

/**
 * Outcome of connected-account enrolment: the account (reference) id, the device record id and
 * the connected device id.
 */
public class ConnectedEnrollmentResult implements Serializable {
    private final UUID referenceId;
    private final UUID recordId;
    private final UUID deviceId;

    @JsonCreator
    public ConnectedEnrollmentResult(@JsonProperty("referenceId") UUID referenceId,
                                     @JsonProperty("recordId") UUID recordId,
                                     @JsonProperty("deviceId") UUID deviceId) {
        this.referenceId = referenceId;
        this.recordId = recordId;
        this.deviceId = deviceId;
    }

    public UUID getReferenceId() {
        return referenceId;
    }

    public UUID getRecordId() {
        return recordId;
    }

    public UUID getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // Lists all three ids under the label AlConnectedEnrollmentResult. Any of them may print
        // as null, since the constructor does not check them.
        return "AlConnectedEnrollmentResult(referenceId=" + referenceId + ", recordId=" + recordId + ", deviceId=" + deviceId + ")";
    }
}
