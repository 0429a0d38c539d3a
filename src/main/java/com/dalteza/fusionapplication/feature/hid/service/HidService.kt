/*
 * Hands itself to clients that bind through LocalBinder, while running points to the live instance
 * for other callers. When started with no endpoint set up, it reports nothing to do and stops
 * itself; otherwise it stays sticky. Scanning is done by the reader controller of
 * OrigoMobileKeysApi and is stopped when the service is destroyed.
 */
package com.dalteza.fusionapplication.feature.hid.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.selbevia.origo.api.OrigoMobileKeysApi
import hidevents.HidServiceListener

/**
 * Keeps the HID mobile keys working in the background: once bound or started it reports the
 * SDK's start-up to its listener and, when the endpoint is set up, scans for readers with the
 * configuration that HidServiceLauncher holds.
 */
class HidService : Service() {

    inner class LocalBinder : Binder() {
        fun getService(): HidService = this@HidService
    }

    private val binder = LocalBinder()
    private var listener: HidServiceListener? = null

    val isEndpointSetUpComplete: Boolean
        get() = OrigoMobileKeysApi.getInstance().mobileKeys?.isEndpointSetupComplete ?: false

    override fun onCreate() {
        super.onCreate()
        running = this
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isEndpointSetUpComplete) {
            listener?.onHidEvent(EVENT_RESULT, RESULT_NOTHING_TO_DO)
            // stopSelf(startId) stops the service only if no later start request has arrived.
            stopSelf(startId)
            return START_NOT_STICKY
        }
        return START_STICKY
    }

    override fun onDestroy() {
        OrigoMobileKeysApi.getInstance().origiReaderConnectionController?.stopScanning()
        // A newer instance may already have set running, so only this instance's own reference is
        // cleared.
        if (running === this) {
            running = null
        }
        super.onDestroy()
    }

    fun setHidServiceListener(listener: HidServiceListener?) {
        this.listener = listener
        // A listener set after the SDK has initialized gets the start-up event at once.
        if (listener != null && OrigoMobileKeysApi.getInstance().isInitialized) {
            listener.onHidEvent(EVENT_STARTUP, STARTUP_COMPLETE)
        }
    }

    fun startScanning() {
        if (isEndpointSetUpComplete) {
            OrigoMobileKeysApi.getInstance().origiReaderConnectionController?.startScanning()
        }
    }

    fun isScanning(): Boolean =
        OrigoMobileKeysApi.getInstance().origiReaderConnectionController?.isScanning ?: false

    internal fun onScanConfigurationChanged() {
        // A configuration change restarts scanning only when it is already running; it never
        // starts scanning on its own.
        if (isScanning()) {
            startScanning()
        }
    }

    companion object {
        const val EVENT_STARTUP = 2
        const val EVENT_RESULT = 3
        const val STARTUP_COMPLETE = 1000
        const val RESULT_NOTHING_TO_DO = 1001

        @Volatile
        internal var running: HidService? = null
    }
}
