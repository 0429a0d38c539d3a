// Stand-in for the Allegion-style SDK's error codes (no registry serves the SDK): the codes the tree names.
package com.allegion.accesssdk.enums;

public enum AlErrorCode {
    SDK_CONFIG_INVALID_CONFIG,
    SDK_CONFIG_INVALID_APPLICATION,
    SDK_NULL_VALUE_ERROR,
    SDK_STORAGE_ERROR,
    SEARCH_FAILED_TO_START
}
