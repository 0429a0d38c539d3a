// Stand-in for the NokNok FIDO UAF client SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.noknok.android.client.appsdk;

import android.content.Context;

public interface IAppSDK {
    void init(Context context);

    FidoOut process(FidoIn in);
}
