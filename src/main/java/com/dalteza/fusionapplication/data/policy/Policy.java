package com.dalteza.fusionapplication.data.policy;

import com.dalteza.fusionapplication.utility.StringUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * A Policy can be a Terms Policy, a Privacy Policy or a Vendor Policy
 */
public class Policy implements Serializable {
    private static final String ACCEPTED = "accepted";
    private static final String REFUSED = "refused";

    public final String id, link, title;
    private final String status;
    public final boolean isMandatory, isEnforced;

    private boolean accepted;
    public boolean isPolicyChecked;

    /**
     * @param id policy id
     * @param link url referencing the policy content
     * @param title policy title
     * @param status initial status of the policy; it starts accepted only when the status is "accepted"
     */
    public Policy(String id, String link, boolean isMandatory, boolean isEnforced, String status, String title) {
        this.id = id;
        this.link = link;
        this.isMandatory = isMandatory;
        this.isEnforced = isEnforced;
        this.status = status;
        this.title = title;
        // This is an exact, case-sensitive match, so "Accepted" or "refused" both start as not
        // accepted.
        this.accepted = (StringUtils.isNotBlank(status) && status.equals(ACCEPTED)); //check if status has been accepted
        // True for any non-blank status, including "refused", so a policy can be checked but not
        // accepted.
        this.isPolicyChecked = StringUtils.isNotBlank(status);
    }

    /**
     * sets the [accepted] with a value
     *
     * @param accepted true if the policy has been accepted, false otherwise
     */
    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * checks if the policy has been accepted
     * @return true if the policy has been accepted, false otherwise
     */
    public boolean isAccepted() {
        return accepted;
    }

    public String getAcceptanceStatus() {
        // Reflects only the local flag, so after setAccepted it may differ from the status given
        // to the constructor.
        return accepted ? ACCEPTED : REFUSED;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        if (!(other instanceof Policy))
            return false;

        Policy object = (Policy)other;
        // Equality depends on id alone: two policies with the same id but different titles are
        // equal.
        return Objects.equals(object.id, this.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
