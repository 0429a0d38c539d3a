/*
 * Holds a Salto lock's raw operation result and its audit trail text. The access decision is
 * parsed from the raw result on each call rather than stored.
 */
package com.mellarel.security.mobileaccess;

/**
 * What a Salto lock answered to an opening.
 */
public class SaltoAccessResult {
    private final int mOpResult;
    private final String mAuditTrailEvents;

    SaltoAccessResult(int opResult, String auditTrailEvents) {
        mOpResult = opResult;
        mAuditTrailEvents = auditTrailEvents;
    }

    public SaltoAccessDecision getAccessDecision() {
        return SaltoAccessDecision.parse(mOpResult);
    }

    public int getOpResult() {
        return mOpResult;
    }

    public String getAuditTrailEvents() {
        return mAuditTrailEvents;
    }
}
