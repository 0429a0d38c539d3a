package com.dalteza.fusionapplication.common

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreDialogFragment

/**
 * The app's centred alert: an icon, a title, a description and up to three buttons (primary,
 * secondary, and a third one such as "contact support"), plus a close button. A DisplayMode gives
 * the texts of the app's stock alerts; the other factories take them from the caller.
 */
class CbreModalDialog : CbreDialogFragment() {

    /** Stock alerts: title, description, primary and secondary button texts (0 = no button). */
    enum class DisplayMode(
        val titleRes: Int,
        val descriptionRes: Int,
        val primaryRes: Int,
        val secondaryRes: Int,
        val thirdRes: Int = 0
    ) {
        ACCESS_GRANTED(R.string.core_ui_modal_access_granted, R.string.core_ui_modal_access_granted_text, R.string.core_ui_modal_ok, 0),
        ACCESS_DENIED(R.string.core_ui_modal_access_denied, R.string.core_ui_modal_access_denied_text, R.string.core_ui_modal_retry, R.string.core_ui_modal_close),
        CANCEL_ORDER(R.string.core_ui_modal_cancel_order, R.string.core_ui_modal_cancel_order_text, R.string.core_ui_modal_cancel_order_confirm, R.string.core_ui_modal_keep),
        EMPTY_CART(R.string.core_ui_modal_empty_cart, R.string.core_ui_modal_empty_cart_text, R.string.core_ui_modal_remove, R.string.core_ui_modal_keep),
        INCOMPLETE_ORDER(R.string.core_ui_modal_incomplete_order, R.string.core_ui_modal_incomplete_order_text, R.string.core_ui_modal_start_new_order, R.string.core_ui_modal_keep),
        NO_AVAILABLE_PRODUCTS(R.string.core_ui_modal_no_products, R.string.core_ui_modal_no_products_text, R.string.core_ui_modal_ok, 0),
        ORDER_CHANGES(R.string.core_ui_modal_order_changes, R.string.core_ui_modal_order_changes_text, R.string.core_ui_modal_continue, R.string.core_ui_modal_close),
        MOBILE_ACCESS_ERROR(R.string.core_ui_modal_mobile_access_error, R.string.core_ui_modal_mobile_access_error_text, R.string.core_ui_modal_ok, 0, R.string.core_ui_modal_contact_support)
    }

    /**
     * What the buttons report. Every member has an empty default, so a caller overrides only the
     * ones it needs; the primary button calls all the primary names, and so on.
     */
    interface ModalDialogListener {
        fun onPositiveClick() {}
        fun onConfirm() {}
        fun onPrimaryAction() {}
        fun onPrimaryButtonClick() {}
        fun onPrimaryClick() {}
        fun onNegativeClick() {}
        fun onCancel() {}
        fun onSecondaryClick() {}
        fun onNeutralClick() {}
        fun onContactSupportClicked() {}
        fun onRegisterTrouble() {}
        fun onTroubleRegisteringClick() {}
        fun onCloseClick() {}
        fun onDismiss() {}
    }

    private var modalListener: ModalDialogListener? = null

    var listener: ModalDialogListener?
        get() = modalListener
        set(value) {
            modalListener = value
        }

    @JvmName("setModalListener")
    fun setListener(listener: ModalDialogListener?) {
        modalListener = listener
    }

    private var title: CharSequence? = null
    private var description: CharSequence? = null
    private var icon: Drawable? = null
    private var primaryText: CharSequence? = null
    private var secondaryText: CharSequence? = null
    private var thirdText: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Texts, icon and listener are held only in this instance, so one the framework rebuilds
        // (rotation, process restore) would show no texts and buttons that reach no one: it closes
        // instead. A screen that shows it from kept state (a view model's last value) shows it again.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.core_ui_modal_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.modal_icon).apply {
            setImageDrawable(icon)
            visibility = if (icon == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.modal_title).showText(title)
        view.findViewById<TextView>(R.id.modal_description).showText(description)
        view.findViewById<TextView>(R.id.modal_primary).apply {
            showText(primaryText)
            setOnClickListener {
                dismiss()
                modalListener?.run {
                    onPositiveClick(); onConfirm(); onPrimaryAction(); onPrimaryButtonClick(); onPrimaryClick()
                }
            }
        }
        view.findViewById<TextView>(R.id.modal_secondary).apply {
            showText(secondaryText)
            setOnClickListener {
                dismiss()
                modalListener?.run { onNegativeClick(); onCancel(); onSecondaryClick() }
            }
        }
        view.findViewById<TextView>(R.id.modal_third).apply {
            showText(thirdText)
            setOnClickListener {
                dismiss()
                modalListener?.run {
                    onNeutralClick(); onContactSupportClicked(); onRegisterTrouble(); onTroubleRegisteringClick()
                }
            }
        }
        view.findViewById<View>(R.id.modal_close).setOnClickListener {
            dismiss()
            modalListener?.onCloseClick()
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // The dialog is also dismissed when its view goes with a stopped or recreated activity; the
        // listener hears only of a dismissal the screen can still act on.
        if (!isStateSaved) modalListener?.onDismiss()
    }

    private fun TextView.showText(value: CharSequence?) {
        text = value
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        private fun of(
            title: CharSequence?,
            description: CharSequence?,
            icon: Drawable?,
            primary: CharSequence?,
            secondary: CharSequence?,
            third: CharSequence?,
            listener: ModalDialogListener?
        ) = CbreModalDialog().also {
            it.title = title
            it.description = description
            it.icon = icon
            it.primaryText = primary
            it.secondaryText = secondary
            it.thirdText = third
            it.modalListener = listener
        }

        private fun of(mode: DisplayMode, listener: ModalDialogListener?): CbreModalDialog {
            val res = com.dalteza.fusionapplication.common.base.ResourceWrapper.getInstance()
            fun text(id: Int) = if (id == 0) null else res.getString(id)
            return of(text(mode.titleRes), text(mode.descriptionRes), null, text(mode.primaryRes),
                text(mode.secondaryRes), text(mode.thirdRes), listener)
        }

        @JvmStatic
        @JvmOverloads
        fun newInstance(mode: DisplayMode, listener: ModalDialogListener? = null) = of(mode, listener)

        @JvmStatic
        fun create(mode: DisplayMode) = of(mode, null)

        @JvmStatic
        @JvmOverloads
        fun createDialog(mode: DisplayMode, listener: ModalDialogListener? = null) = of(mode, listener)

        @JvmStatic
        fun createCbreModalDialog(mode: DisplayMode, listener: ModalDialogListener?) = of(mode, listener)

        /** A title, a description, an icon, a confirm and a cancel button (shown when enabled). */
        @JvmStatic
        fun newInstance(
            modalTitle: String?,
            modalSubtitle: CharSequence?,
            logomodal: Drawable?,
            confirmButtonText: String?,
            cancelButtonText: String?,
            cancelButtonEnabled: Boolean,
            listener: ModalDialogListener?
        ) = of(modalTitle, modalSubtitle, logomodal, confirmButtonText,
            if (cancelButtonEnabled) cancelButtonText else null, null, listener)

        @JvmStatic
        fun create(
            modalTitle: String?,
            modalSubtitle: CharSequence?,
            logomodal: Drawable?,
            confirmButtonText: String?,
            cancelButtonText: String?,
            cancelButtonEnabled: Boolean,
            listener: ModalDialogListener?
        ) = newInstance(modalTitle, modalSubtitle, logomodal, confirmButtonText, cancelButtonText,
            cancelButtonEnabled, listener)

        /** The heading, its caption, an icon, a primary button and a second (neutral) one. */
        @JvmStatic
        fun newInstance(
            negRes: String?,
            titleSpannable: CharSequence?,
            icon: Drawable?,
            positiveRes: String?,
            buttonTwoRes: String?,
            callback: ModalDialogListener?
        ) = of(negRes, titleSpannable, icon, positiveRes, null, buttonTwoRes, callback)

        @JvmStatic
        fun createCustomDialog(
            header: String?,
            description: CharSequence?,
            icon: Drawable?,
            cta: String?,
            cancel: String?
        ) = of(header, description, icon, cta, cancel, null, null)
    }
}
