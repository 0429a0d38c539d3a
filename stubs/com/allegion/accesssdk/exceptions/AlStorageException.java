// Stand-in for the Allegion-style SDK's storage exception (no registry serves the SDK).
package com.allegion.accesssdk.exceptions;

import com.allegion.accesssdk.enums.AlErrorCode;

public class AlStorageException extends AlException {
    public AlStorageException(Throwable cause) {
        super(AlErrorCode.SDK_STORAGE_ERROR, cause.getMessage(), "", cause);
    }
}
