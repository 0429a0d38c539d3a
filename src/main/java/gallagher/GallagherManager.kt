/*
 * Keeps one process-wide MobileAccess SDK object. initialize configures it with two notification
 * channel ids, restores NFC, scan mode and connection sensitivity from AppPreferences, and on API
 * 26+ creates channels with the same ids. updateScanning and createFragment call initialize lazily
 * when isInitialized is false. They then start or stop scanning, or choose a screen, from the
 * session's building data and the SDK's credential list. The setters push each option to the SDK
 * and also save it in the preferences, so it survives restarts. Several members read the lateinit
 * mobileAccess directly and throw if initialize has not run.
 */
package gallagher

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.common.base.ResourceWrapper
import com.dalteza.fusionapplication.data.model.BuildingDataModel
import com.dalteza.fusionapplication.feature.gallagher.credentials.GallagherCredentialsFragment
import com.dalteza.fusionapplication.feature.gallagher.invitation.GallagherInvitationFragment
import com.dalteza.fusionapplication.feature.gallagher.registration.GallagherRegistrationFragment
import com.dalteza.fusionapplication.feature.mobileaccess.requestaccess.MobileAccessRequestAccessFragment
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.dalteza.fusionapplication.utility.UiUtils
import com.mellarel.security.mobileaccess.BluetoothConnectionSensitivity
import com.mellarel.security.mobileaccess.BluetoothScanMode
import com.mellarel.security.mobileaccess.MobileAccess
import com.mellarel.security.mobileaccess.MobileAccessProvider
import com.mellarel.security.mobileaccess.MobileCredential
import com.mellarel.security.mobileaccess.RegistrationListener
import com.dalteza.fusionapplication.feature.mobileaccess.items.CredentialItem

object GallagherManager {
    /**
     * Assigned only in initialize; isInitialized checks this field so callers can avoid the
     * lateinit access exception.
     */
    private lateinit var mobileAccess: MobileAccess
    /**
     * Null until initialize runs, so preference-based getters return their defaults before then.
     */
    private var preferences: AppPreferences? = null

    @JvmStatic
    fun initialize(application: Application) {
        // The two channel ids passed here must match the ids created in
        // createNotificationChannels; changing one without the other leaves the SDK naming a
        // channel this code never creates.
        mobileAccess = MobileAccessProvider.configure(
            application,
            null,
            "Gallagher Unlock Notification ChannelId",
            "Gallagher Foreground Notification ChannelId"
        )

        val prefs = AppPreferences(application).also { preferences = it }
        mobileAccess.setIsNfcPreferred(prefs.isGallagherNfc())
        // When BluetoothScanMode.from cannot map the stored value it returns null and
        // BACKGROUND_LOW_POWER is used; setScanMode also writes the preference, so the fallback
        // gets saved.
        setScanMode(BluetoothScanMode.from(prefs.getGallagherBleBg()) ?: BluetoothScanMode.BACKGROUND_LOW_POWER)
        setConnectionSensitivity(
            BluetoothConnectionSensitivity.from(prefs.getGallagherBleSensitivity()) ?: BluetoothConnectionSensitivity.NORMAL
        )

        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels(application)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannels(context: Context) {
        // getSystemService can return null, which is handled by the exception below.
        val notificationManager: NotificationManager? = context.getSystemService(NotificationManager::class.java)
        if (notificationManager != null) {
            // High importance, vibration and public lock-screen visibility let unlock alerts show
            // in full even on a locked device.
            val unlockNotificationChannel = NotificationChannel(
                "Gallagher Unlock Notification ChannelId",
                context.resources.getString(R.string.gallagher_notification_channel_title_unlock),
                NotificationManager.IMPORTANCE_HIGH
            )
            unlockNotificationChannel.setShowBadge(true)
            unlockNotificationChannel.enableVibration(true)
            unlockNotificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            unlockNotificationChannel.description =
                context.resources.getString(R.string.gallagher_notification_channel_description_unlock)

            // Minimum importance and secret visibility keep the persistent foreground-service
            // notification out of sight.
            val foregroundServiceNotificationChannel = NotificationChannel(
                "Gallagher Foreground Notification ChannelId",
                context.resources.getString(R.string.gallagher_notification_channel_title_foreground),
                NotificationManager.IMPORTANCE_MIN
            )
            foregroundServiceNotificationChannel.setShowBadge(false)
            foregroundServiceNotificationChannel.enableVibration(false)
            foregroundServiceNotificationChannel.lockscreenVisibility =
                Notification.VISIBILITY_SECRET
            foregroundServiceNotificationChannel.description =
                context.resources.getString(R.string.gallagher_notification_channel_description_foreground)

            notificationManager.createNotificationChannel(unlockNotificationChannel)
            notificationManager.createNotificationChannel(foregroundServiceNotificationChannel)
        } else {
            // Thrown after mobileAccess and preferences are already set, so isInitialized reports
            // true even though initialize did not finish.
            throw RuntimeException("Unable to get NotificationManager")
        }
    }

    // Scans only for Gallagher users whose building has the feature enabled (or offers it in the menu)
    // and who hold at least one registered credential.
    @JvmStatic
    fun updateScanning(application: Application) {
        // Initializing first means buildCredentialItems below reads real credentials instead of
        // returning its empty pre-init list.
        if (!isInitialized()) {
            initialize(application)
        }

        val sessionCache = UiUtils.getSessionCache(application)
        // All three must hold. For example, isGallagherUser true, isGallagherEnabled false, a menu
        // item with action "gallagher_building_access" and one credential gives true. The same
        // data with zero credentials gives false and scanning stops.
        val enableScanning: Boolean = sessionCache.getBuildingData()?.isGallagherUser == true &&
                (sessionCache.getBuildingData()?.isGallagherEnabled == true || (sessionCache.getMenuItems()?.any {
                    it.action == "gallagher_building_access"
                }) == true) && buildCredentialItems(ResourceWrapper.getInstance(), sessionCache.getBuildingData()).isNotEmpty()
        if (enableScanning) {
            startScanning()
        } else {
            stopScanning()
        }
    }

    @JvmStatic
    fun enableAutomaticAccess() {
        mobileAccess.setAutomaticAccessEnabled(true)
    }

    @JvmStatic
    fun createFragment(
        application: Application,
        notificationAction: String? = null,
        invitationString: String? = null
    ): CbreFragment {
        // The tenant flag is read first, so the SDK is initialized only for tenants that use it;
        // other tenants never touch mobileAccess below.
        val tenantDoesUseGallagher = UiUtils.getSessionCache(application).getBuildingData().isGallagherUser
        if (!isInitialized() && tenantDoesUseGallagher) {
            initialize(application)
        }

        val item: CbreFragment
        if (!tenantDoesUseGallagher) {
            item = MobileAccessRequestAccessFragment.newInstance("requestGallagherAccess")
        } else {
            // An invitation string wins and opens registration even if credentials exist. Without
            // one, an empty credential list opens the invitation screen and a non-empty list opens
            // the credentials screen.
            item =
                invitationString?.let { GallagherRegistrationFragment.newInstance(notificationAction, it) }
                    ?: if (mobileAccess.mobileCredentials.isEmpty()) {
                        GallagherInvitationFragment.newInstance(notificationAction)
                    } else {
                        GallagherCredentialsFragment.newInstance(notificationAction)
                    }
        }
        return item
    }

    @JvmStatic
    fun createFragmentForKey(application: Application, key: String?): CbreFragment {
        // The key is passed as the notification action with no invitation, so this never leads to
        // the registration screen.
        return createFragment(application, notificationAction = key)
    }

    @JvmStatic
    fun buildCredentialItems(resourceWrapper: ResourceWrapper, buildingData: BuildingDataModel): List<CredentialItem> {
        // Returns an empty list before initialize instead of reading the lateinit field;
        // updateScanning then treats the user as having no credentials.
        return if (!isInitialized()) {
            listOf()
        } else {
            mobileAccess.mobileCredentials
                .mapIndexed { index: Int, mobileCredential: MobileCredential ->
                    buildCredentialItem(mobileCredential, index, resourceWrapper, buildingData)
                }
        }
    }

    private fun buildCredentialItem(
        mobileCredential: MobileCredential,
        index: Int,
        resourceWrapper: ResourceWrapper,
        buildingData: BuildingDataModel
    ): CredentialItem {
        // The registration date is rendered with the building's own date formats.
        val subtitle = resourceWrapper.getString(
            R.string.mobile_access_registered_date,
            DateTimeUtil.format(mobileCredential.registeredDate, buildingData.dateFormats)
        )
        // Index 0 gives "01" and index 11 gives "12". padStart never truncates, so index 99 gives
        // "100".
        val number = (index + 1).toString().padStart(2, '0')

        return CredentialItem(
            mobileCredential.id,
            buildingData.tenant,
            number,
            mobileCredential.facilityName,
            subtitle
        )
    }

    /**
     * The credential cloud. The system property gallagher.serverUrl (or gallagher.cloudUrl; e.g. http://127.0.0.1:8091)
     * points it at a local stand-in, whose invitations are plain http URLs.
     */
    private val cloudUrl: String? get() = System.getProperty("gallagher.serverUrl") ?: System.getProperty("gallagher.cloudUrl")

    @JvmStatic
    fun registerCredential(uri: String, registrationListener: RegistrationListener) {
        // trimEnd removes any trailing slashes from the configured base, so a base ending in "/"
        // still joins the path with a single slash. With no property set, the SDK resolves the
        // invitation against its fixed cloud host.
        val invitation = cloudUrl?.let { java.net.URI("${it.trimEnd('/')}/api/invitations/$uri") }
            ?: mobileAccess.resolveInvitationUri("commandcentre-ap-southeast-2.security.gallagher.cloud", uri)
        mobileAccess.registerCredential(invitation, registrationListener)
    }

    @JvmStatic
    fun startScanning() {
        // This can only switch automatic access on; nothing here turns it off when the preference
        // is false.
        if (preferences?.isGallagherAutoAccess() == true) {
            enableAutomaticAccess()
        }
        mobileAccess.setScanning(true)
    }

    @JvmStatic
    fun stopScanning() {
        mobileAccess.setScanning(false)
    }

    fun getScanMode(): BluetoothScanMode {
        // Scan mode is read back from the SDK, while connection sensitivity and NFC below are read
        // from the stored preferences.
        return mobileAccess.bluetoothBackgroundScanMode
    }

    fun getConnectionSensitivity(): BluetoothConnectionSensitivity {
        // A missing or unmappable stored value falls back to NORMAL, the same default initialize
        // uses.
        return preferences?.getGallagherBleSensitivity()
            ?.let { BluetoothConnectionSensitivity.from(it) }
            ?: BluetoothConnectionSensitivity.NORMAL
    }

    fun isNfcPreferred(): Boolean {
        return preferences?.isGallagherNfc() ?: false
    }

    fun setScanMode(mode: BluetoothScanMode) {
        mobileAccess.bluetoothBackgroundScanMode = mode
        preferences?.setGallagherBleBg(mode.getValue())
    }

    fun setConnectionSensitivity(sensitivity: BluetoothConnectionSensitivity) {
        mobileAccess.setBluetoothConnectionSensitivity(sensitivity)
        preferences?.setGallagherBleSensitivity(sensitivity.getValue())
    }

    // Property forms of the getters/setters above, as the settings screen reads and writes them.
    var scanMode: BluetoothScanMode
        /**
         * JvmName gives these accessors JVM names that differ from getScanMode/setScanMode, which
         * would otherwise clash with the explicit functions above. The getter and setter can share
         * one name because their parameter lists differ.
         */
        @JvmName("scanModeProperty") get() = getScanMode()
        @JvmName("scanModeProperty") set(value) = setScanMode(value)

    var connectionSensitivity: BluetoothConnectionSensitivity
        @JvmName("connectionSensitivityProperty") get() = getConnectionSensitivity()
        @JvmName("connectionSensitivityProperty") set(value) = setConnectionSensitivity(value)

    var isNfcPreferred: Boolean
        @JvmName("nfcPreferredProperty") get() = isNfcPreferred()
        @JvmName("nfcPreferredProperty") set(value) = setNfcPreferred(value)

    fun setNfcPreferred(preferred: Boolean) {
        mobileAccess.setIsNfcPreferred(preferred)
        preferences?.setGallagherNfc(preferred)
    }

    @JvmStatic
    fun isInitialized(): Boolean {
        // Checks lateinit assignment without reading the field, so calling it before initialize is
        // allowed.
        return ::mobileAccess.isInitialized
    }
}
