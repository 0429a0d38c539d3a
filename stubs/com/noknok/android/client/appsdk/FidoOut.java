// Stand-in for the NokNok FIDO UAF client SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.noknok.android.client.appsdk;

/** The FIDO client's answer: a status and, on success, the UAF response JSON. */
public class FidoOut {
    public ResultType fidoStatus;
    public String fidoResponse;

    public FidoOut(ResultType fidoStatus, String fidoResponse) {
        this.fidoStatus = fidoStatus;
        this.fidoResponse = fidoResponse;
    }
}
