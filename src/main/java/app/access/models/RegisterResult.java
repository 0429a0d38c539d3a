/*
 * Wraps the access rights pulled for an account. Storage.toRights fills it with one right per
 * descriptor, in the reply's order, and Jackson reads it from the field "rights".
 */
package app.access.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Outcome of enrolment: the access rights pulled for the enrolled device's account.
 */
public class RegisterResult implements Serializable {
    private final AccessRight[] rights;

    @JsonCreator
    public RegisterResult(@JsonProperty("rights") AccessRight[] rights) {
        this.rights = rights;
    }

    public AccessRight[] getRights() {
        return rights;
    }

    @Override
    public String toString() {
        return "AlPullRightsResponse(rights=" + Arrays.toString(rights) + ")";
    }
}
