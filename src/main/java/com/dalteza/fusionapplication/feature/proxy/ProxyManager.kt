/*
 * Wraps ProxySDK for the app's proxy feature. It initializes the SDK on demand with notification
 * and client settings, and decides whether BLE signalling should run from session building and
 * menu data, authentication and a stored auto-scan preference. It then starts or stops the SDK's
 * BLE services to match. Email verification, PIN and token login hand SDK callbacks to small
 * adapter classes that turn results into Kotlin lambdas, and scanner errors go out through
 * errorListener. The state shared across calls is the preferences object created by initSdk, the
 * SDK's init and auth status and its signal setting, and errorListener.
 */
package com.dalteza.fusionapplication.feature.proxy

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.nfc.NfcAdapter
import android.os.Build

import co.rallaro.sdk.ProxySDK
import co.rallaro.sdk.ProxySDKConfig
import co.rallaro.sdk.ProxySDKEnv
import co.rallaro.sdk.api.Presence
import co.rallaro.sdk.api.Token
import co.rallaro.sdk.api.http.ApiCallback
import co.rallaro.sdk.services.BleAdvertiserServiceListener
import co.rallaro.sdk.services.BleScannerServiceListener
import co.rallaro.sdk.services.NotificationInfo
import co.rallaro.sdk.services.ProxyOperation
import co.rallaro.sdk.util.EmailUtil

import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.base.AppContextHolder
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.feature.proxy.cards.ProxyCardsFragment
import com.dalteza.fusionapplication.feature.proxy.checkuser.ProxyCheckUserFragment
import com.dalteza.fusionapplication.feature.splash.SplashActivity
import com.dalteza.fusionapplication.utility.PermissionUtils
import com.dalteza.fusionapplication.utility.UiUtils

import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem
import com.dalteza.fusionapplication.feature.mobileaccess.isLocationEnabled

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only initSdk sets sharedPrefs. isEnabled and setProxyEnabled throw
 * UninitializedPropertyAccessException if they run before any call has triggered initSdk.
 */
object ProxyManager {
    /**
     * Replaced with a fresh AppPreferences on every initSdk call; holds the auto-scan flag and
     * client id read elsewhere here.
     */
    private lateinit var sharedPrefs: AppPreferences

    // bluetooth
    @JvmStatic
    fun updateSignalEnabled(context: Context): Boolean {
        val cbreConfig = UiUtils.getSessionCache(context)
        var isEnabled = false
        // Proxy counts as available when either the building flag is set or a menu entry has this
        // action; the null-safe == true checks treat missing data as unavailable.
        if (cbreConfig.buildingData?.isProxyEnabled == true || cbreConfig.menuItems?.any { it.action == "proxy_building_access" } == true) {
            // Initializing here also sets sharedPrefs, which the lines below read.
            if (!ProxySDK.getInitStatus()) initSdk(context)
            val authed = isAuthenticated
            if (authed) {
                // The result is true only when availability, authentication and the stored
                // auto-scan preference all hold; for example, an authenticated user with auto-scan
                // off gets false.
                isEnabled = sharedPrefs.isProxyAutoScanning
            }
        }
        // Any false outcome stops the BLE services, so this method also serves as the off switch.
        if (!isEnabled) {
            ProxySDK.stopBleServices(context)
        }
        // The SDK setting mirrors the return value; sendDiagnosticEmail reports it as signalling
        // on or off.
        ProxySDK.getSignalEnabledSetting().set(isEnabled)
        return isEnabled
    }

    @JvmStatic
    fun revokeToken() {
        // Both callbacks are empty, so callers get no success or failure signal from revocation.
        ProxySDK.revokeToken(
            object : ApiCallback<Void> {
                override fun onSuccess(unused: Void?) {}

                override fun onFailure(e: Throwable?) {}
            }
        )
    }

    @JvmStatic
    fun createFragment(context: Context): CbreFragment {
        // Initializing first lets isAuthenticated reflect the SDK state: an authenticated user
        // gets the cards screen, and anyone else gets the user check screen.
        if (!ProxySDK.getInitStatus()) initSdk(context)
        return if (isAuthenticated) ProxyCardsFragment.newInstance() else ProxyCheckUserFragment.newInstance()
    }

    @JvmStatic
    fun initSdk(context: Context) {
        val resources = context.resources
        // Must run before the config below, which reads the stored client id from these
        // preferences.
        sharedPrefs = AppPreferences(context)
        // Notification settings handed to the SDK, with separate fixed ids for its geofence and
        // foreground-service notifications.
        val notificationInfo = NotificationInfo.Builder()
            .setSmallIcon(R.drawable.ic_launcher_notification)
            .setTitle(resources.getString(R.string.proxy_notification_title))
            .setText(resources.getString(R.string.proxy_notification_body))
            .setLauncherActivity(SplashActivity::class.java)
            .setColor(R.color.dark_gray)
            .setGeoFenceNotificationId(9001)
            .setForegroundServiceNotificationId(9002)
            .setNotificationChannelName(resources.getString(R.string.proxy_notification_channel_name))
            .build()
        val config = ProxySDKConfig.Builder()
            .setAppId("com.example.workplaceapp")
            .setClientId(sharedPrefs.clientId ?: "")
            .setEnv(ProxySDKEnv.PROD)
            .setFileLoggingEnabled(true)
            .setDefaultNotificationInfo(notificationInfo)
            .build()
        // Re-running this method after a client id change is how updateClientId applies the new
        // id.
        ProxySDK.init(context.applicationContext, config)
    }

    private fun applyBleState(enabled: Boolean) {
        // Turning on does not start BLE directly: updateSignalEnabled re-checks availability,
        // authentication and the saved preference, and startBleServices runs only if those pass.
        // Turning off stops the services and clears the signal setting without any checks.
        if (enabled) {
            // The application context comes from AppContextHolder because setProxyEnabled receives
            // no context.
            val context = AppContextHolder.getInstance().appContext
            if (updateSignalEnabled(context)) {
                startBleServices(context)
            }
        } else {
            ProxySDK.stopBleServices(AppContextHolder.getInstance().appContext)
            ProxySDK.getSignalEnabledSetting().set(false)
        }
    }

    fun isEnabled(): Boolean {
        // Reads only the stored preference, not whether BLE services are actually running.
        return sharedPrefs.isProxyAutoScanning
    }

    @JvmStatic
    val isAuthenticated: Boolean
        get() {
            // Queried from the SDK on every read rather than cached.
            return ProxySDK.isAuth()
        }

    fun setProxyEnabled(enabled: Boolean) {
        // The preference is saved before it is applied, so updateSignalEnabled inside
        // applyBleState sees the new value.
        sharedPrefs.isProxyAutoScanning = enabled
        applyBleState(enabled)
    }

    @JvmStatic
    fun startBleServices(context: Context) {
        // Returns early when the SDK reports the services as running, so repeated calls do not ask
        // it to start them again.
        if (ProxySDK.areBleServicesRunning(context)) return

        // Of all the advertiser and scanner events, only scanner errors are acted on; the other
        // callbacks are empty.
        ProxySDK.startBleServices(
            context,
            false,
            object : BleAdvertiserServiceListener {
                override fun onAdvertiserStatus(code: Int, reason: Int) {}
                override fun onStart(success: Boolean) {}
            },
            object : BleScannerServiceListener {
                override fun onScannerStatus(code: Int, reason: Int) {}
                override fun onStart(success: Boolean) {}
                override fun onDiagnosticLog(message: String?) {}
                override fun onScannerEvent(presence: Presence?, event: ProxyOperation.OperationEvent?, reason: String?) {}

                override fun onScannerError(
                    context: String?,
                    description: String?,
                    operationErrorType: ProxyOperation.OperationErrorType?,
                    error: ProxyOperation.OperationErrorCode?,
                    reason: Int
                ) {
                    // The error type's description and the numeric reason as text reach
                    // errorListener; for example, reason 5 becomes errorCode "5". If no listener
                    // is set, the error is dropped.
                    errorListener?.onReaderError(ReaderError(operationErrorType?.description, reason.toString()))
                }

                override fun onPresence(presence: Presence?) {}
                override fun onPresenceList(presenceList: ArrayList<Presence>?) {}
            }
        )
    }

    @JvmStatic
    fun unbindBleServices(context: Context) {
        // Unbinds from the advertiser and scanner services; stopping them is the separate
        // stopBleServices call used elsewhere here.
        ProxySDK.unbindBleAdvertiserService(context)
        ProxySDK.unbindBleScannerService(context)
    }

    @JvmStatic
    fun updateClientId(clientId: String?, context: Context) {
        // Only a non-blank id that differs from the stored one is saved and triggers
        // re-initialization. For example, stored "a" with new "b" re-inits, while a null, blank or
        // equal id changes nothing. sharedPrefs must already be set.
        if (!clientId.isNullOrBlank() && (sharedPrefs.clientId.isNullOrBlank() || sharedPrefs.clientId != clientId)) {
            sharedPrefs.clientId = clientId
            initSdk(context)
        }
    }

    fun verifyPin(email: String, pin: String, onError: (Throwable) -> Unit, onSuccess: () -> Unit) {
        // The SDK exchanges the email and PIN for a token; PinCallback maps the outcome onto the
        // two lambdas.
        ProxySDK.requestTokenForCode(
            email,
            pin,
            PinCallback(
                onError,
                onSuccess
            )
        )
    }

    fun loginWithToken(token: String, onError: (Throwable) -> Unit, onSuccess: () -> Unit) {
        // TokenCallback takes onSuccess before onError, the reverse of the other callback classes,
        // so argument order matters here.
        ProxySDK.requestToken(token, TokenCallback(onSuccess, onError))
    }

    fun getCards(cbreConfig: SessionCache): List<CredentialItem> {
        // Always returns one entry: the building's tenant plus the user's first and last name
        // joined by a space, such as "Ann Lee".
        return listOf(
            CredentialItem(
                "ProxyCard", cbreConfig.buildingData.tenant, null, cbreConfig.userModel.firstName + " " + cbreConfig.userModel.lastName, null
            )
        )
    }

    fun requestVerificationEmail(
        emailAddress: String,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        ProxySDK.requestVerification(emailAddress, VerificationCallback(onError, onSuccess))
    }

    fun interface ReaderErrorListener {
        fun onReaderError(error: ReaderError)
    }

    /**
     * A single global slot: setting it replaces any earlier listener, and the object keeps the
     * reference until it is set back to null.
     */
    var errorListener: ReaderErrorListener? = null

    data class ReaderError(
        val errorType: String?,
        val errorCode: String?
    )

    /**
     * A singleton, so callers can detect a rejected PIN with an identity check rather than by
     * parsing messages.
     */
    object InvalidPin : Throwable()

    class PinCallback(private val onError: (Throwable) -> Unit, private val onSuccess: () -> Unit) : ApiCallback<Token> {
        override fun onSuccess(result: Token) {
            onSuccess.invoke()
        }

        override fun onFailure(error: Throwable?) {
            // A failure whose message is exactly "invalid_grant" becomes InvalidPin, any other
            // error passes through, and a null error becomes a bare Throwable.
            val thr = if ((error)?.message == "invalid_grant") InvalidPin else error
            onError.invoke(thr ?: Throwable())
        }
    }

    class VerificationCallback(private val onError: (Throwable) -> Unit, private val onSuccess: () -> Unit) : ApiCallback<Void> {
        override fun onSuccess(result: Void?) {
            onSuccess.invoke()
        }

        override fun onFailure(error: Throwable?) {
            // Only an Exception's message is carried into a new Throwable. A null or non-Exception
            // error yields a Throwable with a null message, and the original stack trace is not
            // kept.
            onError.invoke(Throwable((error as? Exception)?.message))
        }
    }

    class TokenCallback(private val onSuccess: () -> Unit, private val onError: (Throwable) -> Unit) : ApiCallback<Token> {
        override fun onSuccess(result: Token?) {
            onSuccess.invoke()
        }

        override fun onFailure(error: Throwable) {
            onError.invoke(error)
        }
    }

    fun sendDiagnosticEmail(activity: Activity) {
        // A fixed US locale keeps the timestamp format the same whatever the device language.
        val timeStampContent = SimpleDateFormat("yyyy-MM-dd 'at' HH:mm z", Locale.US).format(Date())
        val locationEnabled = if (isLocationEnabled(activity)) "Enabled" else "Disabled"
        // Reported as "Foreground Only" when none of the foreground location permissions is
        // missing, otherwise "Denied".
        val contentLocationPermission =
            if (!PermissionUtils.isAnyPermissionMissing(activity, AppConsts.FOREGROUND_LOCATION_PERMISSIONS)) {
                "Foreground Only"
            } else {
                "Denied"
            }
        val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val mBluetoothAdapter = bluetoothManager?.adapter
        // A missing adapter means the device has no Bluetooth; otherwise its on/off state is
        // reported.
        val contentBluetooth = if (mBluetoothAdapter == null) "Missing" else if (mBluetoothAdapter.isEnabled) "Enabled" else "Disabled"
        val contentBluetoothScanning = if (ProxySDK.isBleScannerRunning(activity)) "Scanning on" else "Scanning off"
        val contentBluetoothSignalling =
            when (ProxySDK.getSignalEnabledSetting().get()) {
                true -> "Signalling On"
                false -> "Signalling Off"
            }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)
        val contentNfc = if (nfcAdapter == null) "Missing" else if (nfcAdapter.isEnabled) "Enabled" else "Disabled"
        val contentLocationBg =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionUtils.isAnyPermissionMissing(activity, AppConsts.BACKGROUND_LOCATION_PERMISSIONS)) {
                    "Background Granted"
                } else {
                    contentLocationPermission
                }
            } else {
                contentLocationPermission
            }

        val text =
            """
           Tell us how we can make Proxy better:
            —
            A log file is attached to help us diagnose any issues you may be having.

            Date: $timeStampContent
            Device: ${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE}) running ${Build.VERSION.RELEASE}
            Version: com.example.workplaceapp 1.63.0
            Language: ${Locale.getDefault().displayName}
            Location: $locationEnabled and $contentLocationBg
            Bluetooth: $contentBluetooth, $contentBluetoothScanning, $contentBluetoothSignalling
            NFC: $contentNfc
            Email: ${UiUtils.getSessionCache(activity).userModel.emailAddress}
            Building: ${UiUtils.getSessionCache(activity).buildingData.buildingName} 
        """.trimIndent()
        val emailAppsIntent: Collection<LabeledIntent> = EmailUtil.getEmailAppsIntent(activity, "host-support@proxy.com", "Proxy Android App Feedback", text, "com.example.workplaceapp")
        // The ACTION_SENDTO base intent carries no data of its own; the email-app intents from
        // EmailUtil are shown as the chooser's initial entries.
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO), activity.getString(R.string.share)).putExtra(Intent.EXTRA_INITIAL_INTENTS, emailAppsIntent.toTypedArray()))
    }
}
