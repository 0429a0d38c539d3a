/*
 * Defines one warning row type and four factories, one per device problem, which fill the message
 * and button text from ResourceProvider strings. bind only sets the two texts and forwards the two
 * buttons to the given callbacks. createLocationPermissionWarning switches to the stronger message
 * only when denyCount is above 1: null, 0 and 1 give the normal text, while 2 gives the settings
 * one. The top-level helpers let a list test any element, even null or a non-alert row, for a
 * warning of a given kind.
 */
package com.dalteza.fusionapplication.feature.mobileaccess.items

import android.view.View
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.ResourceProvider
import com.dalteza.fusionapplication.databinding.ItemMobileAccessAlertBinding
import ui.adapter.ViewBindingItem

/**
 * A warning row above the credentials of a mobile-access screen (Bluetooth off, NFC off, location
 * permission missing, location services off), with a button that fixes it and one that hides it.
 */
class AlertItems(
    val type: Type,
    val message: String,
    val actionText: String,
    val onClose: () -> Unit,
    val onEnable: () -> Unit,
    val isCredential: Boolean
) : ViewBindingItem<ItemMobileAccessAlertBinding>() {

    /**
     * Each type gives its own itemId, so two warnings of the same type share one id.
     */
    enum class Type { BLE, NFC, LOCATION_PERMISSION, LOCATION_SERVICES }

    /**
     * For example, Type.NFC gives "alert_NFC". The id depends only on the type, never on the
     * message.
     */
    override val itemId: String get() = "alert_" + type.name
    override val layoutRes: Int get() = R.layout.item_mobile_access_alert

    override fun createBinding(view: View) = ItemMobileAccessAlertBinding.bind(view)

    override fun bind(itemBinding: ItemMobileAccessAlertBinding, position: Int) {
        itemBinding.alertMessage.text = message
        itemBinding.alertEnable.text = actionText
        // Listeners are set on every bind, so a reused row calls this item's callbacks and not
        // those of the item it showed before.
        itemBinding.alertEnable.setOnClickListener { onEnable() }
        itemBinding.alertClose.setOnClickListener { onClose() }
    }

    companion object {
        /**
         * All four factories use the same button text resource; only the message string differs.
         */
        @JvmStatic
        fun createBleWarning(
            resources: ResourceProvider,
            onClose: () -> Unit,
            onEnable: () -> Unit,
            isCredential: Boolean = false
        ) = AlertItems(
            Type.BLE, resources.getString(R.string.mobile_access_bluetooth),
            resources.getString(R.string.mobile_access_enable_service), onClose, onEnable, isCredential
        )

        /**
         * Builds the NFC row the same way as the Bluetooth one, with only the type and message
         * resource changed.
         */
        @JvmStatic
        fun createNfcWarning(
            resources: ResourceProvider,
            onClose: () -> Unit,
            onEnable: () -> Unit,
            isCredential: Boolean = false
        ) = AlertItems(
            Type.NFC, resources.getString(R.string.mobile_access_nfc),
            resources.getString(R.string.mobile_access_enable_service), onClose, onEnable, isCredential
        )

        /**
         * After the permission was denied more than once only the system settings can grant it,
         * so the message then asks for access "all the time" there.
         */
        @JvmStatic
        fun createLocationPermissionWarning(
            denyCount: Int?,
            resources: ResourceProvider,
            onClose: () -> Unit,
            onEnable: () -> Unit,
            isCredential: Boolean = false
        ) = AlertItems(
            Type.LOCATION_PERMISSION,
            resources.getString(
                if ((denyCount ?: 0) > 1) R.string.mobile_access_location_bg_warning
                else R.string.mobile_access_location_warning
            ),
            resources.getString(R.string.mobile_access_enable_service), onClose, onEnable, isCredential
        )

        /**
         * The location-services row, which createLocationServiceWarning below also returns under
         * its other name.
         */
        @JvmStatic
        fun createLocationServicesWarning(
            resources: ResourceProvider,
            onClose: () -> Unit,
            onEnable: () -> Unit,
            isCredential: Boolean = false
        ) = AlertItems(
            Type.LOCATION_SERVICES, resources.getString(R.string.mobile_access_location_service),
            resources.getString(R.string.mobile_access_enable_service), onClose, onEnable, isCredential
        )

        /** The name the Proxy-style cards screen uses for [createLocationServicesWarning]. */
        @JvmStatic
        fun createLocationServiceWarning(
            resources: ResourceProvider,
            onClose: () -> Unit,
            onEnable: () -> Unit,
            isCredential: Boolean = false
        ) = createLocationServicesWarning(resources, onClose, onEnable, isCredential)
    }
}

/**
 * Thanks to the as? cast, null or any type other than AlertItems gives false rather than throwing.
 */
fun Any?.isBleWarning() = (this as? AlertItems)?.type == AlertItems.Type.BLE
fun Any?.isNfcWarning() = (this as? AlertItems)?.type == AlertItems.Type.NFC
fun Any?.isLocationPermissionWarning() = (this as? AlertItems)?.type == AlertItems.Type.LOCATION_PERMISSION
fun Any?.isLocationServicesWarning() = (this as? AlertItems)?.type == AlertItems.Type.LOCATION_SERVICES

// The names the Proxy-style cards screen uses for the same checks.
fun Any?.isBleWarningItem() = isBleWarning()
/**
 * These aliases return exactly what the checks above return, so changing one of those checks
 * changes its alias too.
 */
fun Any?.isLocationPermissionWarningItem() = isLocationPermissionWarning()
fun Any?.isLocationServiceWarningItem() = isLocationServicesWarning()
