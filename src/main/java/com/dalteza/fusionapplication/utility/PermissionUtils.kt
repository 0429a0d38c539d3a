
package com.dalteza.fusionapplication.utility

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.SpannableString
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.consts.AppConsts

// Kotlin callers name these PermissionUtils.x as Java does, so they sit in an object.
object PermissionUtils {
/*
 * Utility functions for handling runtime permission requests
 * for both Activity and Fragment contexts. They also pick the
 * permission sets that differ across Android API levels.
 */

/**
 * A generic utility to initiate a permission request flow from an Activity.
 *
 * @param activity The context from which to launch the permission request.
 * @param sharedPrefWrapper Records which permissions have already been requested.
 * @param rationaleExplanation The message shown in the settings dialog when the permissions cannot be requested again.
 * @param permissions The set of permissions to request.
 * @param requestCode The request code to return to onRequestPermissionsResult.
 * @param permittedAction The callback executed if all requested permissions are granted.
 */
@JvmStatic
fun requestPermissions(
    activity: Activity,
    sharedPrefWrapper: AppPreferences,
    rationaleExplanation: SpannableString,
    permissions: Array<String>,
    requestCode: Int,
    permittedAction: () -> Unit
) {
    // The callback runs only when every permission is already granted at call time. After a
    // request is made, it does not run here; the outcome arrives in onRequestPermissionsResult
    // under requestCode.
    if (isAnyPermissionMissing(activity, permissions)) {
        // The first call for a set that has a never-asked permission only issues the request. A
        // false result means every permission is already recorded as asked.
        if (!requestPermissionsIfNotAsked(
                activity,
                sharedPrefWrapper,
                permissions,
                requestCode
            )
        ) {
            // The system dialog is requested again only when a rationale applies to every
            // permission. Otherwise a request would not reach the user, so the settings dialog is
            // shown instead.
            if (shouldShowRationale(activity, permissions)) {
                activity.requestPermissions(permissions, requestCode)
            } else {
                ViewUtils.showPermissionDialog(
                    activity,
                    activity.getString(R.string.permission_required),
                    rationaleExplanation,
                    activity.getString(R.string.settings),
                    activity.getString(R.string.cancel)
                )
            }
        }
    } else {
        permittedAction()
    }
}

/**
 * A generic utility to initiate a permission request flow from a Fragment.
 * When a rationale applies, the request is made through the fragment.
 *
 * @param fragment The fragment initiating the request.
 * @param sharedPrefWrapper Records which permissions have already been requested.
 * @param rationaleExplanation The message shown in the settings dialog when the permissions cannot be requested again.
 * @param permissions The set of permissions to request.
 * @param requestCode The request code to return to onRequestPermissionsResult.
 * @param permittedAction The callback executed if all requested permissions are granted.
 */
@JvmStatic
fun requestPermissionsFromFragment(
    fragment: Fragment,
    sharedPrefWrapper: AppPreferences,
    rationaleExplanation: SpannableString,
    permissions: Array<String>,
    requestCode: Int,
    permittedAction: () -> Unit
) {
    // requireActivity throws IllegalStateException when the fragment is not attached.
    val activity = fragment.requireActivity()
    if (isAnyPermissionMissing(activity, permissions)) {
        if (!requestPermissionsIfNotAsked(
                fragment,
                sharedPrefWrapper,
                permissions,
                requestCode
            )
        ) {
            if (shouldShowRationale(activity, permissions)) {
                fragment.requestPermissions(permissions, requestCode)
            } else {
                ViewUtils.showPermissionDialog(
                    activity,
                    activity.getString(R.string.permission_required),
                    rationaleExplanation,
                    activity.getString(R.string.settings),
                    activity.getString(R.string.cancel)
                )
            }
        }
    } else {
        permittedAction()
    }
}

/**
 * Returns the foreground location permissions required for the current device's
 * Android version.
 * @return An array of permission strings.
 */
@JvmStatic
fun getLocationPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) AppConsts.bluetoothLocationPermissions
    else AppConsts.locationPermissions


/**
 * Runs the two-step process of requesting foreground and background location.
 *
 * 1. Requests the given foreground location permissions.
 * 2. Once they are granted, on Android 10+ the background location permissions are requested;
 *    on older versions the settings dialog with the background location message is shown.
 *
 * @param activity The parent Activity context.
 * @param sharedPrefWrapper Records which permissions have already been requested.
 * @param permissions The foreground location permissions to request.
 */
@JvmStatic
@JvmOverloads
fun requestBackgroundLocation(
    activity: Activity,
    sharedPrefWrapper: AppPreferences,
    permissions: Array<String> = AppConsts.locationPermissions
) {
    // The foreground set uses request code 100 and the background set uses 101. The lambda runs
    // only if the foreground set is already granted, so on a first call only the foreground
    // request is made and the background step waits for a later call.
    requestPermissions(
        activity,
        sharedPrefWrapper,
        SpannableString(activity.getString(R.string.location_fg_permission_msg)),
        permissions,
        100
    ) {
        // From Android 10, background location is a separate runtime permission. Earlier versions
        // only get the settings dialog, and it is shown on every call once foreground access is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Foreground Permission is already granted
            //Background Location permission
            requestPermissions(
                activity,
                sharedPrefWrapper,
                SpannableString(activity.getString(R.string.location_bg_permission_msg)),
                AppConsts.backgroundLocationPermissions,
                101
            ) {}
        } else
            ViewUtils.showPermissionDialog(
                activity,
                activity.getString(R.string.permission_required),
                SpannableString(activity.getString(R.string.location_bg_permission_msg)),
                activity.getString(R.string.settings),
                activity.getString(R.string.cancel)
            )
    }
}

/**
 * Starts the location permission flow with the default foreground location permissions.
 *
 * @param activity The parent Activity context.
 * @param sharedPrefWrapper Records which permissions have already been requested.
 */
@JvmStatic
fun requestForegroundLocation(
    activity: Activity,
    sharedPrefWrapper: AppPreferences,
) {
    // This passes no permissions, so the default set is used instead of getLocationPermissions().
    // The background step can also follow.
    requestBackgroundLocation(activity, sharedPrefWrapper)
}

/**
 * Checks if any of a given set of permissions are not currently granted.
 * @return `true` if at least one permission is missing, `false` otherwise.
 */
@JvmStatic
fun isAnyPermissionMissing(context: Context, permissions: Array<String>): Boolean {
    // An empty array gives false, so the request flow treats it as all granted and runs the
    // callback at once.
    return permissions.any {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }
}

/**
 * Determines if a rationale should be shown to the user for *all* of the requested permissions.
 * @return `true` if a rationale should be shown for every permission.
 */
@JvmStatic
fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
    // Granted permissions are skipped. An empty array gives true. A false result for any single
    // missing permission routes the flow to the settings dialog.
    return permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    }.all { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
}

/**
 * Helper to request permissions only if they haven't been requested before.
 * All given permissions are then marked as requested.
 * @return `true` if a request was made, `false` otherwise.
 */
private fun requestPermissionsIfNotAsked(
    activity: Activity,
    sharedPrefWrapper: AppPreferences,
    permissions: Array<String>,
    requestCode: Int
): Boolean {
    // A stored value of false or null counts as not yet asked. One such permission is enough to
    // request the whole array.
    for (permission in permissions) {
        if (sharedPrefWrapper.getBooleanValue(permission) != true) {
            activity.requestPermissions(permissions, requestCode)
            for (per in permissions) {
                // Flags are set when the request is issued, not when it is answered. A dismissed
                // dialog still counts as asked, and later calls take the rationale or settings
                // path.
                sharedPrefWrapper.putFlag(per, true)
            }
            return true
        }
    }
    return false
}

/** Same as the Activity variant, but the request is made through the fragment. */
private fun requestPermissionsIfNotAsked(
    fragment: Fragment,
    sharedPrefWrapper: AppPreferences,
    permissions: Array<String>,
    requestCode: Int
): Boolean {
    for (permission in permissions) {
        if (sharedPrefWrapper.getBooleanValue(permission) != true) {
            fragment.requestPermissions(permissions, requestCode)
            for (per in permissions) {
                sharedPrefWrapper.putFlag(per, true)
            }
            return true
        }
    }
    return false
}

/** Starts the foreground (then background) location request, as requestForegroundLocation does. */
@JvmStatic
fun requestLocationPermission(activity: Activity, sharedPrefWrapper: AppPreferences) =
    requestForegroundLocation(activity, sharedPrefWrapper)
}
