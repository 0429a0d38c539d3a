/*
 * Wraps the DallanexManager singleton. start, disable, setup, handleMessage and handleNewToken
 * return early, and getUserPreferences returns null, until initialize has run in this process. An
 * enabled flag lives in the "dallanex_utils" SharedPreferences: enable sets it, initializes and
 * starts BLE, and disable clears it through the SDK's application and force-stops BLE. register
 * and validateOneTimePin turn SDK responses into (code, description) callbacks, with 0 and "" when
 * no error is present. unlock and the two settings saves call the SDK without the initialized
 * check.
 */
package com.dalteza.fusionapplication.feature.dallanex

import android.app.Application
import android.content.Context
import com.dallanex.kastlesdk.DallanexManager
import com.dallanex.kastlesdk.KSInitBLECallback
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel
import com.dallanex.kastlesdk.permission.KSPermission
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel
import com.dallanex.kastlesdk.storage.preference.KSAppPreference
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel
import timber.log.Timber

/**
 * The app's bridge to the Kastle-style SDK (DallanexManager): start and stop, registration by
 * e-mail and one-time PIN, unlock, settings and push forwarding. Error code 0 means success; other
 * codes are the SDK's KSError codes (9000 and up).
 */
object DallanexUtils {

    /** Which screen sequence the PIN screens belong to. */
    enum class PinFlow { REGISTRATION_PINFLOW, RESET_PINFLOW }

    /** Progress of a PIN reset, kept by AppPreferences. */
    enum class ResetPinState { RESETPIN_INIT, RESETPIN_OTP_VERIFIED, RESETPIN_DONE }

    private const val PREFS = "dallanex_utils"
    private const val KEY_ENABLED = "enabled"
    /**
     * isValidPin checks only the length: "1234" passes, "123" and "12345" fail, and the characters
     * are not checked.
     */
    private const val PIN_LENGTH = 4

    /** No connection (9000) and the SDK's "please try again" (9001) can be retried. */
    private val RETRYABLE_CODES = setOf(9000, 9001)

    /**
     * Held in memory only, so each new process must call initialize again; isEnabled reads
     * preferences and does not depend on it.
     */
    private var initialized = false

    @JvmStatic
    fun initialize(application: Application) {
        if (initialized) return
        // The BLE failure listener only logs the error.
        DallanexManager.getInstance().init(application) { error ->
            Timber.w("Dallanex BLE failure: %s", error?.errorMessage)
        }
        // Set after init returns, so any later initialize call does nothing.
        initialized = true
    }

    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)

    /** Called for a building whose user is registered with the SDK: remembers it and starts BLE. */
    @JvmStatic
    fun enable(application: Application) {
        // The flag is written with apply, before the SDK is initialized.
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, true).apply()
        initialize(application)
        start()
    }

    @JvmStatic
    fun disable() {
        if (!initialized) return
        val manager = DallanexManager.getInstance()
        // The application comes from the SDK; if it is null, the flag is left unchanged but BLE is
        // still stopped.
        manager.getApplication()?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putBoolean(KEY_ENABLED, false)?.apply()
        manager.forceStopBLEService()
    }

    @JvmStatic
    fun start() {
        // BLE start results are only logged, so callers get no success or failure signal.
        if (!initialized) return
        DallanexManager.getInstance().initBLE(object : KSInitBLECallback {
            override fun onInitSuccess() {
                Timber.d("Dallanex BLE started")
            }

            override fun onInitFailure(initBLEErrorState: Int, errorMessage: String?) {
                Timber.w("Dallanex BLE not started (%d): %s", initBLEErrorState, errorMessage)
            }

            // The list of permissions that were not granted is not used; this overload logs the
            // same message as the one above.
            override fun onInitFailure(initBLEErrorState: Int, errorMessage: String?, nonGrantedPermissions: List<KSPermission>?) {
                Timber.w("Dallanex BLE not started (%d): %s", initBLEErrorState, errorMessage)
            }
        })
    }

    /** After a successful registration: the reader data is fetched and BLE starts. */
    @JvmStatic
    fun setup() {
        if (!initialized) return
        // enable stores the flag and starts BLE; initialize does nothing here because it already
        // ran. Reader data is refreshed after that.
        DallanexManager.getInstance().getApplication()?.let { enable(it) }
        DallanexManager.getInstance().refreshReaderData()
    }

    /** Validates the e-mail with the SDK's server, which sends the one-time PIN. */
    @JvmStatic
    fun register(email: String, callback: (Int, String) -> Unit) {
        val user = KSValidateUser()
        user.setEmailId(email)
        DallanexManager.getInstance().fetchServiceManagerInteractor().validateUser(user) { response ->
            val error = response?.getError()
            // A null response or one without an error counts as success, giving code 0 and an
            // empty description. An error with code 9000 gives (9000, its description).
            callback(error?.getCode() ?: 0, error?.getDescription() ?: "")
        }
    }

    /** Registers the device with the one-time PIN; on success the registered user is returned. */
    @JvmStatic
    fun validateOneTimePin(oneTimePin: String, callback: (Int, String, DallanexUserModel?) -> Unit) {
        val request = KSRegisterUserWithPin()
        request.setTemporaryPin(oneTimePin)
        DallanexManager.getInstance().fetchServiceManagerInteractor().registerUserWithPin(request) { response ->
            val error = response?.getError()
            if (error == null) {
                // The site id is the SDK's stored instance id as a string, and the guest id is its
                // card id; the local PIN stays null until the user sets one.
                callback(0, "", DallanexUserModel(KSAppPreference.getInstId().toString(),
                    KSAppPreference.getCardId(), oneTimePin, null))
            } else {
                // A null description is passed on as "".
                callback(error.getCode(), error.getDescription() ?: "", null)
            }
        }
    }

    @JvmStatic
    fun isPinRetryable(errorCode: Int): Boolean = errorCode in RETRYABLE_CODES

    @JvmStatic
    fun isValidPin(pin: String?): Boolean = pin != null && pin.length == PIN_LENGTH

    @JvmStatic
    fun unlock(reader: KSBLEReaderModel?) {
        // A null reader is ignored.
        reader ?: return
        DallanexManager.getInstance().fetchReaderInteractor().connectToReader(reader)
    }

    @JvmStatic
    fun getUserPreferences(): KSUserPreferenceModel? =
        if (initialized) DallanexManager.getInstance().fetchUserPreferenceInteractor().getAppPreferences() else null

    @JvmStatic
    fun saveUserSetting(model: KSUserSettingModel) {
        // Failures are only logged; the caller gets no result.
        DallanexManager.getInstance().fetchServiceManagerInteractor().saveUserSetting(model) { response ->
            response?.getError()?.let { Timber.w("Dallanex user setting not saved: %s", it.getDescription()) }
        }
    }

    @JvmStatic
    fun saveAdvanceSetting(model: KSAdvanceSettingModel) {
        DallanexManager.getInstance().fetchServiceManagerInteractor().saveAdvanceSetting(model) { response ->
            response?.getError()?.let { Timber.w("Dallanex advance setting not saved: %s", it.getDescription()) }
        }
    }

    @JvmStatic
    fun handleMessage(message: String) {
        // Messages that arrive before initialize are dropped.
        if (!initialized) return
        DallanexManager.getInstance().fetchPushNotificationInteractor().processReceivedMessage(message)
    }

    @JvmStatic
    fun handleNewToken(token: String) {
        if (!initialized) return
        // Tokens that arrive before initialize are dropped and are not stored for later.
        DallanexManager.getInstance().fetchPushNotificationInteractor().processToken(token)
    }
}
