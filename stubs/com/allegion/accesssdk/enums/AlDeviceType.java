// Stand-in for the Allegion-style SDK's device types (no registry serves the SDK).
package com.allegion.accesssdk.enums;

public enum AlDeviceType {
    BLE_Platinum
}
