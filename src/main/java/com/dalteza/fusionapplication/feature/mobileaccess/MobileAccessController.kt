/*
 * Sets up several door-access SDKs for the application and then starts them. Construction
 * initialises Dallanex, the proxy SDK and Gallagher, plus the HID mobile keys API when HID is
 * available. start() then switches on each service that its own check allows. From Android O on,
 * the HID service and Openpath are initialised only while the application is in the foreground.
 */
package com.dalteza.fusionapplication.feature.mobileaccess

import android.os.Build
import app.hid.HidManager
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils
import com.dalteza.fusionapplication.feature.mobileaccess.settings.MobileAccessScanForDoorsDataStore
import com.dalteza.fusionapplication.feature.openpath.OpenpathViewModel
import com.dalteza.fusionapplication.feature.proxy.ProxyManager
import gallagher.GallagherManager

class MobileAccessController(
    private val application: CbreApplication
) {
    val scanDoorsDataStore = MobileAccessScanForDoorsDataStore(application)
    val accessService = HidManager(application)

    val openPathManager = OpenpathViewModel()

    init {
        DallanexUtils.initialize(application)
        ProxyManager.initSdk(application)
        // The mobile keys API is set up once, here, and only when isHidAvailable reports true.
        if (accessService.isHidAvailable()) {
            accessService.setUpMobileKeysApi()
        }

        GallagherManager.initialize(application)
    }

    fun start() {
        // Below API 26 this passes whatever the foreground state is; from API 26 on, it needs
        // isInForeground to be true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || application.isInForeground) {
            accessService.initialize()
        }
        if (DallanexUtils.isEnabled(application)) {
            DallanexUtils.start()
        }

        GallagherManager.updateScanning(application)

        // BLE services start only when updateSignalEnabled returns true; otherwise nothing further
        // is started for the proxy SDK.
        if (ProxyManager.updateSignalEnabled(application)) {
            ProxyManager.startBleServices(application)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || application.isInForeground) {
            openPathManager.init(application)
        }
    }
}
