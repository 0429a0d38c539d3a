package com.dallanex.kastlesdk.permission;

import java.util.List;

/**
 * Told after a permission request whether all the SDK's permissions are granted; the list holds
 * the missing ones, or is null when all are granted.
 */
public interface KSPermissionsStatusCallback {
    void onPermissionStatusUpdate(boolean allGranted, List<KSPermission> notGrantedPermissions);
}
