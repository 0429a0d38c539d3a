// Stand-in for the NokNok FIDO UAF client SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.noknok.android.client.appsdk;

import android.app.Activity;

import java.util.Map;

/** One request to the FIDO client. */
public class FidoIn {
    public String fidoRequest;
    public String uafIntent;
    public Activity callerActivity;
    public Map<String, String> channelBindings;
}
