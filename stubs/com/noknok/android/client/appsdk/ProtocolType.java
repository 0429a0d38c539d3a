// Stand-in for the NokNok FIDO UAF client SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.noknok.android.client.appsdk;

public enum ProtocolType {
    UAF
}
