// Stand-in for the NokNok FIDO UAF client SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.noknok.android.client.appsdk;

import android.content.Context;

/**
 * Creates the FIDO client. The client's authenticators live in a separate app that is not on this
 * host, so every request ends with NOT_INSTALLED; a request without the fields a UAF message needs
 * ends with PROTOCOL_ERROR.
 */
public final class AppSDKFactory {
    private AppSDKFactory() {
    }

    public static IAppSDK createInstance(ProtocolType protocolType) {
        if (protocolType != ProtocolType.UAF) {
            return null;
        }
        return new IAppSDK() {
            private Context mContext;

            @Override
            public void init(Context context) {
                mContext = context;
            }

            @Override
            public FidoOut process(FidoIn in) {
                if (mContext == null) {
                    return new FidoOut(ResultType.FAILURE, null);
                }
                if (in == null || in.fidoRequest == null || in.fidoRequest.isEmpty() || in.uafIntent == null) {
                    return new FidoOut(ResultType.PROTOCOL_ERROR, null);
                }
                return new FidoOut(ResultType.NOT_INSTALLED, null);
            }
        };
    }
}
