// Stand-in for the Allegion-style SDK's key export exception (no registry serves the SDK).
package com.allegion.accesssdk.exceptions;

import com.allegion.accesssdk.enums.AlErrorCode;

public class AlPublicKeyExportException extends AlException {
    public AlPublicKeyExportException(Throwable cause) {
        super(AlErrorCode.SDK_NULL_VALUE_ERROR, "Unable to export the public key", "", cause);
    }
}
