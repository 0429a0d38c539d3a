// Stand-in for the Allegion-style SDK's device exception (no registry serves the SDK).
package com.allegion.accesssdk.exceptions;

import com.allegion.accesssdk.enums.AlErrorCode;

public class AlDeviceException extends AlException {
    public AlDeviceException(AlErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
