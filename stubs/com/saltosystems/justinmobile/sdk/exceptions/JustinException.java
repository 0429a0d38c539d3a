// Stand-in for the Salto JustinMobile BLE SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.saltosystems.justinmobile.sdk.exceptions;

public class JustinException extends Exception {
    public JustinException(String message) {
        super(message);
    }
}
