/*
 * Implements the reader connection controller by handing each request to the BLE scan service, the
 * HCE service, the scan configuration's root opening trigger or the network reader controller it
 * was built with. Plain scanning first checks the configuration. It then tries to start the scan
 * service while this app process is in the foreground, retrying on the main thread every 200 ms.
 * All retries go through one handler, so startScanning and stopScanning clear any pending retry
 * before they act. Apart from the constructor arguments and that handler, no state is kept here.
 */
package app.ble.gatt

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Constructor arguments are stored as given and then returned or delegated to unchanged; only the
 * context is swapped for its application context.
 */
internal class ReaderConnectionImpl(
    context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val nfcParameters: NfcParameters,
    private val networkReaderController: NetworkReaderController
) : ReaderConnectionController {

    /**
     * Keeping the application context rather than the passed one means this object does not hold
     * on to an Activity or other short-lived context; every service call below uses it.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Created on first use and bound to the main looper, so retries run on the main thread;
     * because this handler is private to the instance, removeCallbacksAndMessages(null) on it
     * clears only the retries this class posted.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val logger: Logger = LoggerFactory.getLogger(ReaderConnectionImpl::class.java)!!


    /**
     * Rejects a null notification with IllegalArgumentException; otherwise the notification goes
     * straight to BleScanService with no further checks and no retry logic.
     */
    override fun startForegroundScanning(notification: Notification?) {
        if (notification == null) {
            throw IllegalArgumentException(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (SaltSource.salt() xor 0x6e682f87).toChar(),
                    (MaskSource.mask() xor 0x26bf27be).toChar(),
                    (PadSource.pad() xor 0x13f10fcc).toChar()
                )
            )
        }
        BleScanService.startForegroundScanning(appContext, notification)
    }

    /**
     * Throws when the configuration does not allow background scanning; otherwise it drops any
     * retry still pending from an earlier call and starts a fresh chain of up to four attempts,
     * the immediate one plus three retries.
     */
    override fun startScanning() {
        if (!scanConfiguration.allowBackgroundScanning()) {
            throw ServiceNotInForegroundException(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (PadSource.pad() xor 0x13f10ff6).toChar(),
                    (PadSource.pad() xor 0x13f10fa3).toChar(),
                    (MaskSource.mask() xor 0x26bf2760).toChar()
                )
            )
        }
        // Without this, a retry chain from a previous call could still fire and start the service
        // a second time, interleaved with this call's own chain.
        handler.removeCallbacksAndMessages(null)
        // Worked example with countdown 3: if the app stays in the background, retries run at
        // about 200, 400 and 600 ms with countdowns 2, 1 and 0; the call with 0 neither starts nor
        // posts, so scanning silently does not start and the caller gets no error.
        startScanningOrRetry(3)
    }

    override fun stopScanning() {
        // Pending retries are cleared first so that one cannot restart the service after it has
        // been stopped.
        handler.removeCallbacksAndMessages(null)
        BleScanService.stopScanning(appContext)
    }

    /**
     * Answers from whether the service is running according to the utility, not from a flag kept
     * in this class.
     */
    override fun isScanning(): Boolean {
        return AndroidComponentUtil.isServiceRunning(appContext, BleScanService::class.java)
    }

    /**
     * Returns the same configuration whose root opening trigger serves listReaders, countReaders
     * and openReader.
     */
    override fun getScanConfiguration(): ScanConfiguration = scanConfiguration

    override fun listReaders(): List<Reader> = scanConfiguration.rootOpeningTrigger.listReaders()

    /**
     * Enabling and disabling use the same toggle call with only the boolean differing; this class
     * keeps no record of which was set last.
     */
    override fun enableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, true)
    }

    override fun disableHce() {
        AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, false)
    }

    /**
     * The return type allows null, but this always returns the non-null value given to the
     * constructor.
     */
    override fun getNfcParameters(): NfcParameters? =
        nfcParameters

    /**
     * Builds the same list as listReaders and takes its size, so both answer from the root opening
     * trigger at the moment of the call, and two separate calls may disagree if the list changes
     * in between.
     */
    override fun countReaders(): Int = scanConfiguration.rootOpeningTrigger.listReaders().size

    /**
     * Passes the reader and opening type straight to the root opening trigger with no check here
     * that the reader came from listReaders.
     */
    override fun openReader(reader: Reader, openingType: OpeningType) {
        scanConfiguration.rootOpeningTrigger.openReader(reader, openingType)
    }

    /**
     * Asks the controller on every call; nothing is cached here.
     */
    override fun getNetworkParameters(): NetworkParameters =
        networkReaderController.networkConfiguration()

    override fun getNetworkController(): NetworkReaderController =
        networkReaderController

    /**
     * The switch is a call on the activity class itself, not on anything held by this instance.
     */
    override fun enableNetworkOpeningsViaNfc() = NfcTagNetworkReaderActivity.setEnabled(true)

    override fun disableNetworkOpeningsViaNfc() = NfcTagNetworkReaderActivity.setEnabled(false)

    /**
     * Uri.parse does not validate the string, so a malformed URL reaches the controller as a Uri
     * rather than failing here.
     */
    override fun openNetworkReader(readerUrl: String) =
        networkReaderController.openNetworkReader(Uri.parse(readerUrl))

    /**
     * Checks foreground state before each attempt; a countdown of zero or less ends the chain
     * without starting the service and without reporting anything.
     */
    private fun startScanningOrRetry(retryCountdown: Int) {
        if (isAppInForeground()) {
            BleScanService.startScanning(appContext)
        } else if (retryCountdown > 0) {
            handler.postDelayed(RetryScanningRunnable(
                this,
                retryCountdown
            ), 200L)
        }
    }

    private fun isAppInForeground(): Boolean {
        val appProcessInfo = appContext.applicationContext
            .let {
                // The lookup name comes from a when on the constant ActivityManager::class, and
                // the lookup result is cast to ActivityManager below, which throws
                // ClassCastException if it returns any other type.
                val serviceLookup = ContextServiceRef(it)
                serviceLookup.invoke(
                    // Resolves the system service name for the requested manager type
                    when (ActivityManager::class) {
                        PowerManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (SeedSource.seed() xor 0x4199d2c6).toChar(),
                            (MaskSource.mask() xor 0x26bf2763).toChar()
                        )
                        WindowManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27e5).toChar(),
                            (SaltSource.salt() xor 0x6e682fef).toChar()
                        )
                        LayoutInflater::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (PadSource.pad() xor 0x13f10f7d).toChar(),
                            (PadSource.pad() xor 0x13f10fcd).toChar()
                        )
                        // This is the branch the constant subject above selects, so its decoded
                        // string is the name handed to the lookup.
                        ActivityManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (SaltSource.salt() xor 0x6e682fa8).toChar(),
                            (PadSource.pad() xor 0x13f10f83).toChar(),
                            (0x13f10fca xor PadSource.pad()).toChar()
                        )
                        AlarmManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (SaltSource.salt() xor 0x6e682f65).toChar(),
                            (MaskSource.mask() xor 0x26bf275f).toChar(),
                            (SeedSource.seed() xor 0x4199d28c).toChar()
                        )
                        NotificationManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf2784).toChar(),
                            (PadSource.pad() xor 0x13f10f86).toChar(),
                            (PadSource.pad() xor 0x13f10fc8).toChar()
                        )
                        KeyguardManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (SaltSource.salt() xor 0x6e682f9a).toChar(),
                            (SaltSource.salt() xor 0x6e682f92).toChar(),
                            (MaskSource.mask() xor 0x26bf2766).toChar()
                        )
                        LocationManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (SeedSource.seed() xor 0x4199d25d).toChar(),
                            (SaltSource.salt() xor 0x6e682fe4).toChar()
                        )
                        SearchManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (SeedSource.seed() xor 0x4199d2bf).toChar(),
                            (SeedSource.seed() xor 0x4199d28f).toChar()
                        )
                        Vibrator::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27e0).toChar(),
                            (MaskSource.mask() xor 0x26bf2742).toChar(),
                            (SeedSource.seed() xor 0x4199d28c).toChar()
                        )
                        ConnectivityManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (PadSource.pad() xor 0x13f10f77).toChar(),
                            (SaltSource.salt() xor 0x6e682fe6).toChar()
                        )
                        WifiManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27af).toChar(),
                            (SaltSource.salt() xor 0x6e682fee).toChar()
                        )
                        AudioManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27bb).toChar(),
                            (PadSource.pad() xor 0x13f10fc9).toChar(),
                            (MaskSource.mask() xor 0x26bf2765).toChar()
                        )
                        MediaRouter::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf2721).toChar(),
                            (SeedSource.seed() xor 0x4199d206).toChar(),
                            (PadSource.pad() xor 0x13f10fce).toChar()
                        )
                        TelephonyManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27ae).toChar(),
                            (SaltSource.salt() xor 0x6e682f7e).toChar(),
                            (SaltSource.salt() xor 0x6e682fe2).toChar()
                        )
                        InputMethodManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (SeedSource.seed() xor 0x4199d2c8).toChar(),
                            (MaskSource.mask() xor 0x26bf2764).toChar()
                        )
                        UiModeManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf27ce).toChar(),
                            (SeedSource.seed() xor 0x4199d2cf).toChar(),
                            (SeedSource.seed() xor 0x4199d28c).toChar()
                        )
                        DownloadManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf2757).toChar(),
                            (MaskSource.mask() xor 0x26bf2761).toChar()
                        )
                        BluetoothManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (SeedSource.seed() xor 0x4199d272).toChar(),
                            (PadSource.pad() xor 0x13f10fc7).toChar()
                        )
                        BatteryManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (SaltSource.salt() xor 0x6e682fec).toChar(),
                            (SaltSource.salt() xor 0x6e682f25).toChar(),
                            (PadSource.pad() xor 0x13f10fc9).toChar()
                        )
                        JobScheduler::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (MaskSource.mask() xor 0x26bf2717).toChar(),
                            (SeedSource.seed() xor 0x4199d20b).toChar(),
                            (MaskSource.mask() xor 0x26bf2761).toChar()
                        )
                        SubscriptionManager::class -> StringDecoder.decodeWithThreeKeys(
                            "",
                            (SaltSource.salt() xor 0x6e682fda).toChar(),
                            (MaskSource.mask() xor 0x26bf274c).toChar(),
                            (SaltSource.salt() xor 0x6e682fe0).toChar()
                        )
                        NetworkStatsManager::class -> StringDecoder.decodeWithTwoKeys(
                            "",
                            (PadSource.pad() xor 0x13f10fca).toChar(),
                            (SaltSource.salt() xor 0x6e682fe7).toChar()
                        )
                        else -> throw MessageException(ActivityManager::class.qualifiedName!!)
                    }
                )
            } as ActivityManager
        // runningAppProcesses can be null; that case counts as not in the foreground, which sends
        // startScanningOrRetry down the retry path.
        val runningProcessInfo = appProcessInfo.runningAppProcesses ?: return false
        // Only the entry for this process id matters; if none is listed, the safe call yields null
        // and null == true is false.
        return runningProcessInfo.firstOrNull {
            it.pid == Process.myPid()
        }?.let {
            // Lower importance values mean more important, so this accepts IMPORTANCE_FOREGROUND
            // (100) and anything below it: an entry at 100 passes, while IMPORTANCE_VISIBLE (200)
            // fails and leads to a retry.
            it.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    /**
     * Carries the countdown of the attempt that posted it and holds a strong reference to the
     * connection until it runs or is removed from the handler.
     */
    private class RetryScanningRunnable(
        private val connection: ReaderConnectionImpl,
        private val retryCountdown: Int
    ) : Runnable {

        override fun run() {
            // Decrementing here is what bounds the chain: 3 becomes 2, then 1, then 0, where
            // startScanningOrRetry posts nothing further.
            connection.startScanningOrRetry(retryCountdown - 1)
        }
    }
}
