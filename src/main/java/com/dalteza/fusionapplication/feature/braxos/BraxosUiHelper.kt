/*
 * Shared helpers for Braxos screens: a fixed analytics setup for the no-internet flow, a builder
 * for text with one tappable coloured link, a profile-title lookup, a reader for the stored token,
 * two error dialogs and two fragment-result senders. Both dialogs are CbreModalDialog instances
 * shown on the parent fragment manager. The no-user dialog wraps the caller's listener so
 * analytics fire before each click is forwarded. The result senders post one boolean under fixed
 * keys, so receivers must listen with the same key strings.
 */
package com.dalteza.fusionapplication.feature.braxos

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.CbreModalDialog
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.SessionCache
import com.dalteza.fusionapplication.feature.mobileaccess.troubleregistering.MobileAccessTroubleRegisteringFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.model.NetworkConnectionAnalytics
import com.google.gson.Gson
import androidx.core.os.bundleOf

private val braxosAnalytics = NetworkConnectionAnalytics(
        analyticsCategory = EventCategory.BRAXOS,
        analyticsSettingsEvent = EventName.BRAXOS_NO_INTERNET_SETTINGS,
        analyticsRetryEvent = EventName.BRAXOS_NO_INTERNET_TRY_AGAIN
    )

val analytics: NetworkConnectionAnalytics get() = braxosAnalytics

fun createLinkSpan(
    resources: Resources,
    caption: String,
    link: String,
    @ColorInt linkColor: Int,
    onSpanClick: () -> Unit
): SpannableString {
    val fullText = resources.getString(R.string.braxos_negative_link, caption, link)
    // The spans cover the first place the link text appears in the formatted string.
    val startBoldIndex = fullText.indexOf(link)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onSpanClick.invoke()
        }

        // Keeps the default link drawing and forces an underline on top of it.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }
    }
    // Both spans cover the same range with exclusive flags, so text inserted at either edge is not
    // styled or clickable.
    return SpannableString(fullText).apply {
        setSpan(
            clickableSpan,
            startBoldIndex,
            startBoldIndex + link.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
            ForegroundColorSpan(linkColor),
            startBoldIndex,
            startBoldIndex + link.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}

/**
 * Tries the menu model title first, then the primary and then the secondary theme title, each only
 * if its menu id is "my_profile", and falls back to the string resource.
 */
fun getMyProfileTitle(context: Context, cbreConfig: SessionCache): String {
    return UiUtils.findMenuModel(context, "my_profile")?.title
        ?: cbreConfig.theme.primaryTitle.takeIf { cbreConfig.theme.primaryMenuId == "my_profile" }
        ?: cbreConfig.theme.secondaryTitle.takeIf { cbreConfig.theme.secondaryMenuId == "my_profile" }
        ?: context.getString(R.string.my_profile)
}

fun loadBraxosToken(sharedPrefWrapper: AppPreferences, gson: Gson): BraxosToken? {
    // A missing or blank stored value yields null without calling Gson. Otherwise the JSON is
    // parsed into a BraxosToken, and malformed JSON makes Gson throw.
    val jsonString = sharedPrefWrapper.getSecureValue("Braxos")
        ?.takeIf { it.isNotBlank() }

    return jsonString?.let { gson.fromJson(it, BraxosToken::class.java) }
}

fun Fragment.showSomethingWentWrongDialog(
    listener: CbreModalDialog.ModalDialogListener?
) {
    // Nothing is shown when the fragment has no context.
    context?.let { context ->
        CbreModalDialog.newInstance(
        negRes = context.getString(R.string.common_something_went_wrong),
        titleSpannable = SpannableString(context.getString(R.string.common_something_went_wrong_caption)),
        icon =  ContextCompat.getDrawable(context, R.drawable.ic_braxos_error),
        positiveRes = context.getString(R.string.try_again),
        buttonTwoRes = context.getString(R.string.mobile_access_contact_support),
        callback = listener
        ).show(parentFragmentManager, null)
    }
}

fun Fragment.showNoUserDialog(listener: CbreModalDialog.ModalDialogListener?) {
    // Uses the activity as the context so it can also host the support screen. Nothing is shown
    // when the fragment is detached.
    activity?.let { context ->
        val dialog = CbreModalDialog.newInstance(
            negRes = context.getString(R.string.no_user_found),
            titleSpannable = SpannableString(context.getString(R.string.no_user_found_caption)),
            icon =  ContextCompat.getDrawable(context, R.drawable.ic_braxos_error),
            positiveRes = context.getString(R.string.try_again),
            buttonTwoRes = context.getString(R.string.mobile_access_contact_support),
            callback = object : CbreModalDialog.ModalDialogListener {
                override fun onNegativeClick() {
                    listener?.onNegativeClick()
                }

                override fun onPositiveClick() {
                    // Logs the retry event before forwarding the click.
                    AnalyticsTracker.trackEventWithParams(
                        context,
                        EventName.BRAXOS_NO_USER_TRY_AGAIN,
                        EventCategory.BRAXOS
                    )
                    listener?.onPositiveClick()
                }

                override fun onSecondaryClick() {
                    // Logs the event and opens the support screen on the activity before
                    // forwarding the click.
                    AnalyticsTracker.trackEventWithParams(
                        context,
                        EventName.BRAXOS_NO_USER_CONTACT_SUPPORT,
                        EventCategory.BRAXOS
                    )
                    MobileAccessTroubleRegisteringFragment.newInstance("requestBraxos", title = context.getString(R.string.mobile_access_contact_support)).display(context)
                    listener?.onSecondaryClick()
                }

                override fun onDismiss() {
                    listener?.onDismiss()
                }
            }
        )
        dialog.show(parentFragmentManager, null)
    }
}

fun sendPinValidated(
    fragment: Fragment,
    pinValidated: Boolean,
) {
    // Posts under the "BraxosPinFragment" request key with the single entry "pinValidated".
    fragment.setFragmentResult(
        "BraxosPinFragment",
        bundleOf(
            "pinValidated" to pinValidated
        )
    )
}

fun sendResendPinChange(
    fragment: Fragment,
    resendPinChangePhoneNumber: Boolean,
) {
    // Posts under the "BraxosResendPinBottomSheet" request key with the single entry
    // "resendPinChangePhoneNumber".
    fragment.setFragmentResult(
        "BraxosResendPinBottomSheet",
        bundleOf(
            "resendPinChangePhoneNumber" to resendPinChangePhoneNumber
        )
    )
}
