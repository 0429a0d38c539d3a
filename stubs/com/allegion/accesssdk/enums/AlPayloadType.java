// Stand-in for the Allegion-style SDK's payload types (no registry serves the SDK).
package com.allegion.accesssdk.enums;

public enum AlPayloadType {
    BLE_Platinum
}
