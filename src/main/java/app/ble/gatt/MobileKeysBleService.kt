/*
 * Runs a BLE reader session inside an Android service, with the notification handling, support
 * checks and session start all driven from onStartCommand. Each start command first acts on its
 * intent's extras: a notification enters the foreground, a stop extra leaves it, and a remembered
 * notification is posted again. It then checks BLE permission, SDK initialisation and BLE support
 * before building a reader controller through overridable hooks. The companion's runningFlag is
 * shared by the static stop, onStartCommand and onDestroy, so a new session is created only when
 * the flag was clear.
 */
package app.ble.gatt

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class MobileKeysBleService : Service() {
    companion object {
        @JvmField
        var notificationExtraKey: String = StringDecoder.decodePair("", (KeySeed13f1.value() xor 0x13f10fa8).toChar(), (KeySeed6e68.value() xor 0x6e682fe2).toChar())
        @JvmField
        var stopExtraKey: String = StringDecoder.decodePair("", (KeySeed4199.value() xor 0x4199d2d6).toChar(), (KeySeed13f1.value() xor 0x13f10fce).toChar())
        // Set while a reader session has been started by this service
        private val runningFlag = AtomicBoolean(false)
        private val logger: Logger = LoggerFactory.getLogger(Companion::class.java)!!
        /**
         * The same id is used by both startForeground calls, so posting the remembered
         * notification again replaces the earlier one instead of adding a second.
         */
        private var notificationId = 432

        @JvmStatic
        fun stop(context: Context) {
            // Only a caller that finds the flag set goes on; when it is already clear, the call
            // returns without stopping or disabling BleScanService.
            val previousState = runningFlag.compareAndSet(true, false)
            if (!previousState) return
            DiagnosticLog.instance.log(StringDecoder.decodeTriple("", (KeySeed13f1.value() xor 0x13f10f10).toChar(), (KeySeed6e68.value() xor 0x6e682f62).toChar(), (KeySeed6e68.value() xor 0x6e682fe4).toChar()))
            context.stopService(Intent(context, BleScanService::class.java))
            // Disables the BleScanService component after stopping it.
            AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, false)
        }
    }

    private val eventLogger: DiagnosticLog by lazy { DiagnosticLog.instance }
    /**
     * Assigned only after prepare and start have both returned, so onDestroy stops only a
     * controller that was started.
     */
    private var readerController: BleNfcReaderController? = null
    // Notification used when the service is moved to the foreground
    var pendingNotification: Notification? = null
    private var readerSession: ReaderWorker? = null

    override fun onBind(intent: Intent): IBinder? { return null }
    override fun onCreate() {
        super.onCreate()
        eventLogger.log(StringDecoder.decodePair("", (KeySeed4199.value() xor 0x4199d267).toChar(), (KeySeed26bf.value() xor 0x26bf2763).toChar()))
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag lets the next onStartCommand in a new instance pass the compareAndSet
        // and start a fresh session.
        runningFlag.set(false)
        // The session reference is dropped in the stop callback, not right away.
        readerController?.stop { readerSession = null }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        eventLogger.log(StringDecoder.decodePair("", (KeySeed26bf.value() xor 0x26bf27e5).toChar(), (KeySeed6e68.value() xor 0x6e682fe3).toChar()), intent)
        if (intent != null) {
            val notification = intent.getParcelableExtra<Notification>(notificationExtraKey)
            if (notification != null) {
                pendingNotification = notification
                eventLogger.log(StringDecoder.decodePair("", (KeySeed13f1.value() xor 0x13f10ff9).toChar(), (KeySeed4199.value() xor 0x4199d28c).toChar()), intent)
                startForeground(notificationId, notification)
            } else if (intent.hasExtra(stopExtraKey)) {
                eventLogger.log(StringDecoder.decodeTriple("", (KeySeed4199.value() xor 0x4199d26d).toChar(), (KeySeed26bf.value() xor 0x26bf2734).toChar(), (KeySeed26bf.value() xor 0x26bf2766).toChar()), intent)
                stopForeground(true)
                pendingNotification = null
            } else if (pendingNotification != null) {
                eventLogger.log(StringDecoder.decodePair("", (KeySeed13f1.value() xor 0x13f10faa).toChar(), (KeySeed13f1.value() xor 0x13f10fcb).toChar()), intent)
                startForeground(notificationId, pendingNotification!!)
            }
        } else {
            eventLogger.log(StringDecoder.decodePair("", (KeySeed4199.value() xor 0x4199d220).toChar(), (KeySeed26bf.value() xor 0x26bf276d).toChar()), intent)
        }

        // True only when this call moved the flag from false to true; a second start command while
        // it is set skips creating a controller. The flag is set before the permission and
        // initialisation checks run.
        val previousState = runningFlag.compareAndSet(false, true)
        if (!BleSupportHelper.hasBlePermission(this)) {
            eventLogger.log(StringDecoder.decodeTriple("", (KeySeed4199.value() xor 0x4199d249).toChar(), (0x26bf27cb xor KeySeed26bf.value()).toChar(), (KeySeed6e68.value() xor 0x6e682fe7).toChar()), intent)
            stopSelf()
        } else {
            val mobileKeysApi = MobileKeysApi.getInstance()
            if (!mobileKeysApi.isInitialized) {
                eventLogger.log(StringDecoder.decodeTriple("", (KeySeed4199.value() xor 0x4199d2e8).toChar(), (KeySeed13f1.value() xor 0x13f10f06).toChar(), (KeySeed6e68.value() xor 0x6e682fe5).toChar()), intent)
                stopSelf()
            } else {
                if (BleSupportHelper.supportsBle(this)) {
                    if (previousState) {
                        eventLogger.log(StringDecoder.decodeTriple("", (KeySeed6e68.value() xor 0x6e682f73).toChar(), (0x26bf27cb xor KeySeed26bf.value()).toChar(), (KeySeed26bf.value() xor 0x26bf2762).toChar()), intent)
                        val session = ReaderWorker.forName(StringDecoder.decodePair("", (KeySeed13f1.value() xor 0x13f10f3f).toChar(), (KeySeed26bf.value() xor 0x26bf2760).toChar()))
                        readerSession = session
                        // Both the scan configuration and the controller come from open hooks;
                        // prepare must run before start.
                        val controller = this.createReaderController(this.getScanConfiguration(), session)
                        controller.prepare()
                        controller.start()
                        readerController = controller
                    }
                } else {
                    eventLogger.log(StringDecoder.decodePair("", (KeySeed26bf.value() xor 0x26bf27ae).toChar(), (KeySeed26bf.value() xor 0x26bf2765).toChar()), intent)
                    this.stopSelf()
                }
            }
        }

        eventLogger.log(StringDecoder.decodeTriple("", (KeySeed6e68.value() xor 0x6e682f4b).toChar(), (KeySeed26bf.value() xor 0x26bf2770).toChar(), (KeySeed4199.value() xor 0x4199d28d).toChar()), intent)
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so a notification extra arrives again.
        return START_REDELIVER_INTENT
    }

    /**
     * Defaults take values from the MobileKeysApi singleton; subclasses may override them.
     */
    open fun getMobileKeys(): MobileKeys = MobileKeysApi.getInstance().mobileKeys
    open fun getReaderConnectionController(): ReaderConnectionController = MobileKeysApi.getInstance().readerConnectionController

    /**
     * Override to provide a specific [ScanConfiguration]
     */
    open fun getScanConfiguration(): ScanConfiguration = getReaderConnectionController().scanConfiguration

    /**
     * Override to provide a specific implementation of the [BleNfcReaderController] if required
     */
    open fun createReaderController(
        configuration: ScanConfiguration,
        session: ReaderWorker,
    ): BleNfcReaderController {
        // Going through getMobileKeys means an override of that hook also changes the keys the
        // default controller gets.
        val keys = getMobileKeys()
        return BleNfcReaderController(applicationContext, configuration, session, keys)
    }
}
