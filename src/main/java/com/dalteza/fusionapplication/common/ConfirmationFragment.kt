package com.dalteza.fusionapplication.common

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment

/**
 * The success / result screen shown after a booking, an order or a cancellation: an image, the
 * texts of a ConfirmationScreenModel and two buttons. Subclasses react to the buttons and to back.
 */
open class ConfirmationFragment : CbreFragment(R.layout.fragment_confirmation) {

    private var model: ConfirmationScreenModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (model == null) model = arguments?.getParcelable(MODEL_KEY)
    }

    /** Sets the texts shown; may be called before the view exists. */
    fun setModel(model: ConfirmationScreenModel) {
        this.model = model
        view?.let { bindModel(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindModel(view)
        view.findViewById<Button>(R.id.confirmation_cta_button).setOnClickListener { onCtaPress() }
        view.findViewById<Button>(R.id.confirmation_dismiss_button).setOnClickListener { onDismissPress() }
    }

    private fun bindModel(view: View) {
        val model = model ?: return
        if (model.image != 0) view.findViewById<ImageView>(R.id.confirmation_image).setImageResource(model.image)
        view.findViewById<TextView>(R.id.confirmation_toolbar_text).text = model.toolbarText
        view.findViewById<TextView>(R.id.confirmation_title).text = model.titleText
        view.findViewById<TextView>(R.id.confirmation_subtitle).apply {
            text = model.subTitleText
            if (model.subTitleColor != 0) setTextColor(ContextCompat.getColor(context, model.subTitleColor))
        }
        view.findViewById<TextView>(R.id.confirmation_prompt).text = model.promptText
        view.findViewById<Button>(R.id.confirmation_cta_button).apply {
            text = model.ctaBtnText
            visibility = if (model.ctaBtnText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<Button>(R.id.confirmation_dismiss_button).apply {
            text = model.dismissBtnText
            visibility = if (model.dismissBtnText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onBackPressed(): Boolean {
        onBackPress()
        return true
    }

    /** Back: leaves the screen. */
    open fun onBackPress() {
        handleBackPress(false)
    }

    /** The main button: the feature's screen on its last tab (my bookings, my events, order history). */
    open fun onCtaPress() {
        handleBackPress(false)?.selectLastTab()
    }

    /** The second button: the feature's screen on its first tab (spaces, all events). */
    open fun onDismissPress() {
        handleBackPress(false)?.selectFirstTab()
    }

    /**
     * Leaves the screen: to the home screen when [toHome], else back to the feature's tabbed screen
     * below it (past the checkout that led here), which it returns; with none, to the screen before.
     */
    fun handleBackPress(toHome: Boolean): TabNavigator? {
        if (toHome && goToHomeScreen() || !isAdded) return null
        val manager = parentFragmentManager
        val host = (manager.backStackEntryCount - 1 downTo 0).map { manager.getBackStackEntryAt(it).name }
            .firstOrNull { manager.findFragmentByTag(it) is TabNavigator }
        if (host == null) manager.popBackStack() else manager.popBackStackImmediate(host, 0)
        return host?.let { manager.findFragmentByTag(it) as? TabNavigator }
    }

    companion object {
        const val MODEL_KEY = "model"

        @JvmStatic
        fun newInstance(model: ConfirmationScreenModel): ConfirmationFragment =
            ConfirmationFragment().apply { arguments = bundleOf(MODEL_KEY to model) }

        @JvmStatic
        fun create(model: ConfirmationScreenModel): ConfirmationFragment = newInstance(model)
    }
}
