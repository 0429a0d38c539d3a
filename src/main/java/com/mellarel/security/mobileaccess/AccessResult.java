package com.mellarel.security.mobileaccess;

/**
 * A reader's answer to an access request: the decision and the access mode.
 */
public class AccessResult implements java.io.Serializable {
    private final AccessDecision mAccessDecision;
    private final AccessMode mAccessMode;

    AccessResult(AccessDecision accessDecision, AccessMode accessMode) {
        mAccessDecision = accessDecision;
        mAccessMode = accessMode;
    }

    /** The result for a decision byte and a mode, or null when either is unknown. */
    static AccessResult parse(int decision, int mode) {
        AccessDecision accessDecision = AccessDecision.parse(decision);
        AccessMode accessMode = AccessMode.parse(mode);
        if (accessDecision == null || accessMode == null) {
            return null;
        }
        return new AccessResult(accessDecision, accessMode);
    }

    public AccessDecision getAccessDecision() {
        return mAccessDecision;
    }

    public AccessMode getAccessMode() {
        return mAccessMode;
    }

    public boolean isAccessGranted() {
        return mAccessDecision.isGranted();
    }

    @Override
    public String toString() {
        return "AccessResult(" + mAccessDecision + ", " + mAccessMode + ")";
    }
}
