// Stand-in for the Salto JustinMobile BLE SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.saltosystems.justinmobile.sdk.model;

/** The lock's answer to an opening: an operation result code and the audit trail it sent. */
public class Result {
    private final int mOpResult;
    private final String mAuditTrailEvents;

    public Result(int opResult, String auditTrailEvents) {
        mOpResult = opResult;
        mAuditTrailEvents = auditTrailEvents;
    }

    public int getOpResult() {
        return mOpResult;
    }

    public String getAuditTrailEvents() {
        return mAuditTrailEvents;
    }
}
