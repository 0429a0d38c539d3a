package com.dalteza.fusionapplication.utility

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Each time its lifecycle resumes (e.g. back from the permission dialog or the settings), reports
 * the permissions of the given set that are still not granted (empty when all are).
 */
class LocationPermissionsObserver @JvmOverloads constructor(
    private val context: Context,
    private val permissions: Array<String> = PermissionUtils.getLocationPermissions(),
    private val callback: (Array<String>) -> Unit
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        callback(permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray())
    }
}
