package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when scanning or the conditions that stop mobile access change.
 */
public interface SdkStateListener {
    void onStateChanged(boolean isScanning, Collection<MobileAccessState> states);
}
