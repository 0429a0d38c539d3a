package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.permission.KSPermission;

import java.util.List;

/**
 * Result of DallanexManager.initBLE. The failure state is 1 for an unregistered user and 2 for
 * missing permissions (then with the list of them).
 */
public interface KSInitBLECallback {
    void onInitSuccess();

    void onInitFailure(int initBLEErrorState, String errorMessage);

    void onInitFailure(int initBLEErrorState, String errorMessage, List<KSPermission> nonGrantedPermissions);
}
