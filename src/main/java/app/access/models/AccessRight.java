/*
 * Holds one access right, either as Storage builds it from the API or as Jackson reads it from the
 * fields "id" and "payloadTypes".
 */
package app.access.models;

import com.allegion.accesssdk.enums.AlPayloadType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

/**
 * One access right of the account: its id and the payload types it can be issued as.
 */
public class AccessRight implements Serializable {
    private final UUID id;
    private final AlPayloadType[] payloadTypes;

    @JsonCreator
    public AccessRight(@JsonProperty("id") UUID id, @JsonProperty("payloadTypes") AlPayloadType[] payloadTypes) {
        this.id = id;
        // The array is kept as passed, so later changes to it show through getPayloadTypes.
        this.payloadTypes = payloadTypes;
    }

    public UUID getId() {
        return id;
    }

    public AlPayloadType[] getPayloadTypes() {
        return payloadTypes;
    }

    @Override
    public String toString() {
        // Prints the types with Arrays.toString, so a right without types shows payloadTypes=[].
        return "AlAccessRight(id=" + id + ", payloadTypes=" + Arrays.toString(payloadTypes) + ")";
    }
}
