/*
 * Shows one subscription's status text, its payment card and a cancel control, in a passive-view
 * split with a presenter and an interactor. onCreate reads the SubscriptionDetails argument,
 * builds the interactor from it together with the client config and two repositories, builds the
 * presenter with this fragment as its view, and then links the interactor back to the presenter.
 * onViewCreated asks the presenter to refresh and wires the buttons. The overridden view methods
 * below are the interface the presenter was handed. updateSubscriptionDetails swaps in new details
 * and re-derives the status text, the cancel button and the card list. A card picked elsewhere
 * comes back through the "selected_card" fragment result.
 */
package com.dalteza.fusionapplication.feature.subscription.details

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.repository.PaymentRepository
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository
import com.dalteza.fusionapplication.databinding.FragmentSubscriptionBinding
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.managecards.ManageCardsFragment
import com.dalteza.fusionapplication.feature.payment.managecards.model.CardEditMode
import com.dalteza.fusionapplication.feature.subscription.history.SubscriptionHistoryFragment
import com.dalteza.fusionapplication.utility.UiUtils
import com.zhuinden.fragmentviewbindingdelegatekt.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import dialog.DialogClickListener
import javax.inject.Inject

@AndroidEntryPoint
class SubscriptionDetailsFragment :
    Hilt_SubscriptionDetailsFragment(R.layout.fragment_subscription), SubscriptionDetailsPresenter.SubscriptionDetailsView {

    companion object {
        @JvmStatic
        fun newInstance(subscriptionDetails: SubscriptionDetails): SubscriptionDetailsFragment {
            val fragment = SubscriptionDetailsFragment()
            // The key must match the one read in onCreate. bundleOf accepts the details here as a
            // Serializable, which is why onCreate reads them back with getSerializable and a cast.
            fragment.arguments = bundleOf("SUBSCRIPTION_MODEL" to subscriptionDetails)
            return fragment
        }
    }

    @Inject
    lateinit var hostApi: HostApi

    /**
     * The binding is tied to the fragment's view, so it can only be used while that view exists,
     * not in onCreate.
     */
    private val binding: FragmentSubscriptionBinding by viewBinding(FragmentSubscriptionBinding::bind)

    /**
     * These three fields are assigned in onCreate. Touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: SubscriptionDetailsInteractor
    private lateinit var presenter: SubscriptionDetailsPresenter
    private lateinit var subscriptionDetails: SubscriptionDetails

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This listener is registered before the presenter is assigned. That works because
        // fragment results are delivered only once the fragment is started, after onCreate has
        // finished. getString returns null when a key is absent, so the presenter may receive
        // nulls.
        setFragmentResultListener("selected_card") { _, bundle ->
            UiUtils.runWithContext(context) {
                presenter.updateCreditCard(bundle.getString("card_id"), bundle.getString("last_4"))
            }
        }

        // requireArguments throws when the fragment was not built through newInstance. The cast
        // throws if the key is missing or holds another type.
        subscriptionDetails = requireArguments().getSerializable("SUBSCRIPTION_MODEL") as SubscriptionDetails

        interactor = SubscriptionDetailsInteractor(
            subscriptionDetails,
            cbreConfig.getClientConfig(),
            SubscriptionRepository(),
            PaymentRepository(hostApi)
            )

        presenter = SubscriptionDetailsPresenter(this, interactor)

        // The presenter and the interactor refer to each other, so this back-link can only be set
        // once both exist.
        interactor.setCallbacks(presenter)
    }

    /**
     * Marks the bottom navigation's home item before the default back handling runs.
     */
    override fun onBackPressed(): Boolean {
        setBottomNavigationbarHomeChecked()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.refreshSubscription(subscriptionDetails)

        cbreToolbar.title = getStringFromResourceWrapper(R.string.subscriptions_title)

        binding.subscriptionName.text = subscriptionDetails.subscriptionName

        // The selector opens the card manager in its default mode, while the select button below
        // opens it in SELECT mode. requireActivity there throws if the fragment is detached.
        binding.creditCardSelector.setCreditCardSelectorListener { ManageCardsFragment().display(activity) }

        binding.cancelSubscriptionButton.setOnClickListener {
            UiUtils.runWithContext(context) {
                presenter.confirmCancel(subscriptionDetails)
            }
        }

        binding.selectCardButton.setOnClickListener {
            ManageCardsFragment
                .newInstance(CardEditMode.SELECT)
                .display(requireActivity())
        }

        binding.subscriptionHistoryButton.setOnClickListener {
            SubscriptionHistoryFragment.newInstance().display(activity)
        }

        // The cancel button starts hidden and appears only when showCancelButton is called.
        hideCancelButton()
    }

    override fun showCreditCardProgressBar() {
        binding.creditCardProgressBar.visibility = View.VISIBLE
    }

    override fun hideCreditCardProgressBar() {
        binding.creditCardProgressBar.visibility = View.GONE
    }

    override fun disableCreditCardChange() {
        binding.creditCardSelector.hideChangeButton()
    }

    /**
     * The card digits are appended after "...". For example, a message text followed by "4242"
     * renders as the message then "...4242".
     */
    override fun showUpdateCreditCardDialog(cardLastFourDigits: String, dialogListener: DialogClickListener) {
        UiUtils.showAlertDialog(
            activity,
            getStringFromResourceWrapper(R.string.update_credit_card_title),
            getStringFromResourceWrapper(R.string.update_credit_card_message) + "..." + cardLastFourDigits,
            getStringFromResourceWrapper(R.string.yes),
            getStringFromResourceWrapper(R.string.no),
            false,
            dialogListener
        )
    }

    override fun showCancelConfirmDialog(dialogListener: DialogClickListener) {
        UiUtils.showAlertDialog(
            activity,
            getStringFromResourceWrapper(R.string.cancel_title),
            getStringFromResourceWrapper(R.string.alert_cancel, subscriptionDetails.subscriptionName),
            getStringFromResourceWrapper(R.string.yes),
            getStringFromResourceWrapper(R.string.no),
            false,
            dialogListener
        )
    }

    /**
     * Disabling replaces the label and greys the background. setCancelButtonEnabled restores only
     * the enabled flag, not the text or the colour.
     */
    override fun setCancelButtonDisabled(canceledMessage: Int) {
        binding.cancelSubscriptionButton.text = getStringFromResourceWrapper(canceledMessage)
        binding.cancelSubscriptionButton.isEnabled = false
        binding.cancelSubscriptionButton.setBackgroundColor(Color.GRAY)
    }

    override fun setCancelButtonEnabled() {
        binding.cancelSubscriptionButton.isEnabled = true
    }

    override fun showActiveSubscriptionDetails() {
        // A missing or non-numeric cost becomes null, and %.2f then prints "null". A cost of "9.5"
        // prints as "9.50". String.format uses the default locale, so the decimal separator may be
        // a comma.
        val subscriptionCost = subscriptionDetails.subscriptionCost?.toDoubleOrNull()
        val subscriptionRenewalDate = subscriptionDetails.renewalDate

        val approved = String.format(
            "%s %s %s %s%.2f",
            getStringFromResourceWrapper(R.string.sub_auto_renew_1),
            subscriptionRenewalDate,
            getStringFromResourceWrapper(R.string.sub_auto_renew_2),
            cbreConfig.getClientConfig().currencySymbol,
            subscriptionCost)

        binding.subscriptionStatus.text = approved
    }

    override fun showPendingSubscriptionDetails() {
        binding.subscriptionStatus.setText(R.string.sub_pending)
    }

    override fun showApprovedSubscriptionDetails() {
        // The start date is wrapped in <b> tags so that Html.fromHtml renders it bold.
        val approved = getStringFromResourceWrapper(R.string.sub_approved) +
                "<b>" + subscriptionDetails.startDate + "</b>"

        binding.subscriptionStatus.text = Html.fromHtml(approved)
    }

    override fun showCanceledSubscriptionDetails() {
        val canceled = String.format(
            "%s %s",
            getStringFromResourceWrapper(R.string.sub_cancelled),
            subscriptionDetails.renewalDate
        )

        binding.subscriptionStatus.text = canceled
    }

    override fun showCancelButton() {
        binding.cancelSubscriptionButton.visibility = View.VISIBLE
    }

    override fun hideCancelButton() {
        binding.cancelSubscriptionButton.visibility = View.GONE
    }

    /**
     * This is the counterpart of showCreditCardNotFoundError. That method does not hide the
     * selector, so hideCreditCardSelector is the separate call for that.
     */
    override fun showCreditCardDetails(cardModel: CardModel) {
        binding.creditCardSelector.setCardLast4Digits(cardModel.last4)
        binding.creditCardSelector.visibility = View.VISIBLE
        binding.creditCardNotFound.visibility = View.GONE
        binding.selectCardButton.visibility = View.GONE
    }

    override fun hideCreditCardSelector() {
        binding.creditCardSelector.visibility = View.GONE
    }

    override fun showCreditCardNotFoundError() {
        binding.creditCardNotFound.visibility = View.VISIBLE
        binding.selectCardButton.visibility = View.VISIBLE
    }

    override fun updateSubscriptionDetails(subscriptionDetails : SubscriptionDetails) {
        // The qualifier is needed because the parameter shadows the field of the same name.
        this@SubscriptionDetailsFragment.subscriptionDetails = subscriptionDetails
        // The interactor gets the new details before the presenter calls run, so any work those
        // calls delegate to it uses the fresh values rather than the ones from onCreate.
        interactor.setDetails(subscriptionDetails)
        presenter.showStatusDetails(subscriptionDetails)
        presenter.updateCancelButton(subscriptionDetails)
        UiUtils.runWithContext(context) {
            presenter.loadCreditCards()
        }
    }
}
