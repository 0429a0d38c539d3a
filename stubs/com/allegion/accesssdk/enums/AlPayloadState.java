// Stand-in for the Allegion-style SDK's payload transfer states (no registry serves the SDK).
package com.allegion.accesssdk.enums;

public enum AlPayloadState {
    IDLE,
    ACCESS_SUCCESS,
    ACCESS_FAIL
}
