/*
 * Coordinates Origo mobile keys. It lazily builds the Origo API with opening triggers and scan
 * settings, binds to HidService, and starts scanning only once the service reports endpoint setup
 * complete. The connection callbacks and unbindHidService write bound and hidService, and the scan
 * paths read them. initialize is expected first, but the getters run setup themselves if the API
 * is missing.
 */
package app.hid

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.feature.hid.service.HidService
import com.dalteza.fusionapplication.feature.hid.settings.HidSettings
import com.dalteza.fusionapplication.utility.UiUtils
import com.selbevia.origo.OrigoKeysApiFactory
import com.selbevia.origo.OrigoKeysApiFacade
import com.selbevia.origo.api.OrigoApiConfiguration
import com.selbevia.origo.api.OrigoMobileKeys
import com.selbevia.origo.api.OrigoMobileKeysApi
import com.selbevia.origo.api.OrigoReaderConnectionController
import com.selbevia.origo.api.ble.OrigoBluetoothMode
import com.selbevia.origo.api.ble.OrigoOpeningTrigger
import com.selbevia.origo.api.ble.OrigoScanConfiguration
import com.selbevia.origo.api.ble.OrigoSeamlessOpeningTrigger
import com.selbevia.origo.api.ble.OrigoTapOpeningTrigger
import com.selbevia.origo.api.ble.OrigoTwistAndGoOpeningTrigger
import com.selbevia.origo.api.hce.OrigoNfcConfiguration
import hidevents.HidServiceListener
import hidservice.HidServiceLauncher
import timber.log.Timber

class HidManager(private val application: CbreApplication) : OrigoKeysApiFactory,
    OrigoKeysApiFacade, HidServiceListener {

    /**
     * True only between onServiceConnected and an unbind or disconnect, not merely after
     * bindService is called.
     */
    private var bound = false
    /**
     * Assigned once by setUpMobileKeysApi, even when SDK initialization fails, and never cleared.
     */
    private var mobileKeysFactory: OrigoMobileKeysApi? = null
    private var hidService: HidService? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as HidService.LocalBinder
            hidService = binder.getService()
            bound = true
            hidService?.setHidServiceListener(this@HidManager)

            // A connection can arrive before endpoint setup is complete, in which case
            // startScanningIfReady drops the binding again.
            startScanningIfReady()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
            hidService?.setHidServiceListener(null)
            hidService = null
        }
    }

    private var initialized = false

    /**
     * Event 2 carries startup codes and event 3 carries result codes. Result 1001 unbinds, startup
     * 1000 reaches a no-op, and every other code is ignored.
     */
    override fun onHidEvent(event: Int, resultCode: Int) {
        when (event) {
            2 -> handleStartupCode(resultCode)
            3 -> handleResultCode(resultCode)
            else -> Unit
        }
    }

    override fun isEndpointSetUpComplete(): Boolean {
        return hidService?.isEndpointSetUpComplete ?: false
    }

    /**
     * bindService connects asynchronously, so bound is usually still false right after the bind.
     * In that case scanning starts from onServiceConnected instead.
     */
    override fun onEndpointSetUpComplete() {
        bindHidService()

        if (bound) {
            hidService?.startScanning()
        }
    }

    override fun endpointNotPersonalized() = bindHidService()

    override fun onStartUpComplete() = Unit

    /**
     * Runs once per manager, but only while HID is available; otherwise initialized stays false so
     * a later call can retry. Setup must come first because the scan configuration is read through
     * the reader connection controller.
     */
    fun initialize() {
        if (isHidAvailable() && !initialized) {
            setUpMobileKeysApi()
            bindHidService()

            val appPreferences = AppPreferences(application)
            appPreferences.saveHidSettings(
                HidSettings(
                    UiUtils.getCurrentUser(application).userModel,
                    appPreferences,
                ),
            )
            HidServiceLauncher.applyScanConfiguration(application, this.origoScanConfiguration)
            initialized = true
        }
    }

    /**
     * Falls back to running setup if initialize was skipped. The non-null assertion relies on
     * setUpMobileKeysApi always assigning the instance.
     */
    override fun getMobileKeys(): OrigoMobileKeys {
        if (mobileKeysFactory == null) {
            Timber.d("HID was unexpectedly null")
            setUpMobileKeysApi()
        }

        return mobileKeysFactory!!.mobileKeys
    }

    override fun getOrigoScanConfiguration(): OrigoScanConfiguration? {
        return getReaderConnectionController()?.scanConfiguration
    }

    override fun getReaderConnectionController(): OrigoReaderConnectionController? {
        if (mobileKeysFactory == null) {
            Timber.d("HID was unexpectedly null")
            setUpMobileKeysApi()
        }

        return mobileKeysFactory!!.origiReaderConnectionController
    }

    /**
     * Does nothing once an instance is stored, so initialize and the getters can call it
     * repeatedly. Settings are saved and the scan configuration applied only when the SDK reports
     * itself initialized.
     */
    fun setUpMobileKeysApi() {
        if (mobileKeysFactory == null) {
            val builder = OrigoApiConfiguration.Builder()
            builder.setApplicationId("YOUR_HID_APPLICATION_ID")
            builder.setApplicationDescription(
                "YOUR_HID_APPLICATION_ID-1.63.0",
            )
            builder.setNfcParameters(
                OrigoNfcConfiguration.Builder().unsafeSetAttemptNfcWithScreenOff(true).build(),
            )

            val origoApiConfiguration = builder.build()
            val handshakeTriggers: Array<OrigoOpeningTrigger> = arrayOf(
                OrigoTapOpeningTrigger(application),
                OrigoTwistAndGoOpeningTrigger(application),
                OrigoSeamlessOpeningTrigger(),
            )
            // Builds scanning around all three opening triggers, with background scanning allowed
            // and dual Bluetooth mode where the device supports it.
            val scanConfiguration = OrigoScanConfiguration.Builder(
                handshakeTriggers,
                2,
            )
                .setAllowBackgroundScanning(true)
                .setBluetoothModeIfSupported(OrigoBluetoothMode.DUAL)
                .build()

            val instance = OrigoMobileKeysApi.getInstance()
            instance.initialize(
                application,
                origoApiConfiguration,
                scanConfiguration,
                "com.example.mobilekeys",
            )

            if (instance.isInitialized) {
                val appPreferences = AppPreferences(application)
                appPreferences.saveHidSettings(
                    HidSettings(
                        UiUtils.getCurrentUser(application).userModel,
                        appPreferences,
                    ),
                )
                HidServiceLauncher.applyScanConfiguration(application, scanConfiguration)
            } else {
                Timber.d("HID failed to initialise")
            }
            mobileKeysFactory = instance
        }
    }

    /**
     * Elvis binds tighter than ||, so this is true when building data enables HID or the
     * mobile_access feature is on. Missing building data counts as false.
     */
    fun isHidAvailable(): Boolean {
        return application.cbreConfig.buildingData
            ?.isHidEnabled ?: false || UiUtils.isFeatureEnabled(
            application,
            "mobile_access",
        )
    }

    /**
     * unbindService does not trigger onServiceDisconnected, so the state is reset here.
     */
    fun unbindHidService() {
        if (bound) {
            application.unbindService(serviceConnection)
            bound = false
            hidService = null
        }
    }

    /**
     * Skipped while already bound to avoid a second binding; bound only changes later, in
     * onServiceConnected.
     */
    private fun bindHidService() {
        if (isHidAvailable() && !bound) {
            application.bindService(
                HidServiceLauncher.createServiceIntent(application, null),
                serviceConnection,
                Context.BIND_AUTO_CREATE,
            )
        }
    }

    /**
     * Without endpoint setup the binding is dropped, and onEndpointSetUpComplete or
     * endpointNotPersonalized binds again later. Otherwise the service is also started, so it
     * keeps running after an unbind.
     */
    private fun startScanningIfReady() {
        hidService?.let {
            if (!it.isEndpointSetUpComplete) {
                unbindHidService()
            } else {
                startHidService()
                it.startScanning()
            }
        }
    }

    private fun handleResultCode(resultCode: Int) {
        when (resultCode) {
            1001 -> unbindHidService()
            else -> Unit
        }
    }

    private fun handleStartupCode(resultCode: Int) {
        when (resultCode) {
            1000 -> onStartUpComplete()
            else -> Unit
        }
    }

    private fun startHidService() {
        if (isHidAvailable()) {
            application.startService(
                HidServiceLauncher.createServiceIntent(application, null),
            )
        }
    }
}
