/*
 * Once the view exists, loads the user's subscriptions of every status through
 * SubscriptionRepository and shows them as rows. An empty list or a failed call shows a message
 * instead. show ends the loading state in both outcomes. Each row formats its status and price
 * and, on a tap, opens SubscriptionDetailsFragment with the mapped details. The binding is taken
 * again from the current view each time, so a response that arrives after the view is gone changes
 * nothing.
 */
package com.dalteza.fusionapplication.feature.subscription.list

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.format.setItems
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.dalteza.fusionapplication.data.model.request.SubscriptionRequest
import com.dalteza.fusionapplication.data.model.response.subscription.SubscriptionDetailsResponse
import com.dalteza.fusionapplication.data.repository.SubscriptionRepository
import com.dalteza.fusionapplication.databinding.FragmentSubscriptionListBinding
import com.dalteza.fusionapplication.databinding.RowSubscriptionBinding
import com.dalteza.fusionapplication.feature.subscription.details.SubscriptionDetailsFragment
import ui.adapter.ViewBindingItem

/**
 * The user's subscriptions (subscriptionList, all statuses): a row each with its name, status and
 * price; a tap opens its details (SubscriptionDetailsFragment).
 */
class SubscriptionListFragment : CbreFragment(R.layout.fragment_subscription_list) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title argument falls back to the subscriptions title resource.
        cbreToolbar?.title = arguments?.getString(ARG_TITLE) ?: getStringFromResourceWrapper(R.string.subscriptions_title)
        FragmentSubscriptionListBinding.bind(view).subscriptionList.layoutManager = LinearLayoutManager(requireContext())
        // Built with the ALL status, so the list is not narrowed to one state.
        val request = SubscriptionRequest(0, SubscriptionRepository.SubscriptionStatus.ALL, null)
        SubscriptionRepository().getSubscriptions(request, object : ResponseCallback<ArrayList<SubscriptionDetailsResponse>> {
            override fun onSuccess(result: ArrayList<SubscriptionDetailsResponse>?) {
                val subscriptions = result.orEmpty()
                // A null result counts as empty; the message is cleared when there are rows.
                show(if (subscriptions.isEmpty()) getStringFromResourceWrapper(R.string.subscriptions_empty) else null)
                this@SubscriptionListFragment.view?.let { FragmentSubscriptionListBinding.bind(it) }
                    ?.subscriptionList?.setItems(subscriptions.map { SubscriptionRow(it) })
            }

            // The error message replaces the spinner, and the list gets no rows.
            override fun onError(error: ErrorResponse) = show(error.message)
        })
    }

    /** Ends the loading, with a message in place of the list (or none). */
    private fun show(message: String?) {
        val binding = view?.let { FragmentSubscriptionListBinding.bind(it) } ?: return
        binding.subscriptionListProgress.visibility = View.GONE
        binding.subscriptionListMessage.text = message
        // Only a null message hides the text line; an empty string would still show it.
        binding.subscriptionListMessage.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    private inner class SubscriptionRow(private val subscription: SubscriptionDetailsResponse) : ViewBindingItem<RowSubscriptionBinding>() {
        /**
         * Rows are told apart by subscription id.
         */
        override val itemId get() = subscription.subscriptionId.toString()
        override val layoutRes get() = R.layout.row_subscription

        override fun createBinding(view: View) = RowSubscriptionBinding.bind(view)

        override fun bind(itemBinding: RowSubscriptionBinding, position: Int) {
            itemBinding.subscriptionRowName.text = subscription.subscriptionName
            // The status gets its first letter upper-cased, so "active" reads "Active"; a null
            // status, currency symbol or cost becomes empty text.
            itemBinding.subscriptionRowStatus.text = getStringFromResourceWrapper(
                R.string.subscription_row_status, subscription.subscriptionStatus.orEmpty().replaceFirstChar { it.uppercase() },
                cbreConfig.getClientConfig().currencySymbol.orEmpty(), subscription.subscriptionCost.orEmpty()
            )
            itemBinding.root.setOnClickListener {
                SubscriptionDetailsFragment.newInstance(subscription.mapToSubscriptionDetails()).display(requireActivity())
            }
        }
    }

    companion object {
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(title: String?) = SubscriptionListFragment().apply { arguments = bundleOf(ARG_TITLE to title) }
    }
}
