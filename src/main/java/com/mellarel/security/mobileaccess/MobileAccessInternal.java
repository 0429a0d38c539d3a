package com.mellarel.security.mobileaccess;

import android.content.Context;

/**
 * What the SDK's own services need of the MobileAccess instance besides its public surface.
 */
interface MobileAccessInternal extends MobileAccess {
    Context getContext();

    Environment getEnvironment();

    NetworkServiceFactory getNetworkServiceFactory();
}
