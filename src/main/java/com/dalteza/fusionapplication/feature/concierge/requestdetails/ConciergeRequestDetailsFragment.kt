/*
 * Shows the full details of one concierge request: a header image and title, status, dates and
 * reference, any captured response fields, any subscription, and a QR button for loan services.
 * newInstance packs the title and the request into the arguments with bundleOf, which accepts the
 * request only if ConciergeRequest is Parcelable or Serializable. onViewCreated unpacks both and
 * fills every view in one pass, so the screen shows the request as it stood when the fragment was
 * created.
 */
package com.dalteza.fusionapplication.feature.concierge.requestdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.dalteza.fusionapplication.common.base.CbreFragment
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.concierge.ConciergeRequest
import com.dalteza.fusionapplication.feature.concierge.myrequests.QrCodeDialog
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory
import com.dalteza.fusionapplication.utility.analytics.model.EventName
import com.dalteza.fusionapplication.utility.analytics.trackEventWithParams
import com.dalteza.fusionapplication.databinding.ConciergeRequestDetailsBinding

class ConciergeRequestDetailsFragment : CbreFragment() {

    private var _binding: ConciergeRequestDetailsBinding? = null
    private val binding: ConciergeRequestDetailsBinding get() = _binding!!

    /**
     * Lazy, so the config is first read in onViewCreated rather than when the fragment is
     * constructed.
     */
    private val dateFormats: DateFormats by lazy {
        cbreConfig.getAppConfig().dateFormats
    }

    companion object {
        fun newInstance(title: String?, request: ConciergeRequest): ConciergeRequestDetailsFragment {
            return ConciergeRequestDetailsFragment().apply {
                arguments = bundleOf(
                    "title" to title,
                    "request" to request
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ConciergeRequestDetailsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // There are two separate failures: a missing key throws IllegalArgumentException, while a
        // value that is not a ConciergeRequest, including a stored null, throws
        // IllegalStateException.
        val args = requireArguments()
        if (!args.containsKey("request")) {
            throw IllegalArgumentException("Bundle has no key request")
        }
        val request = args.get("request") as? ConciergeRequest
            ?: throw IllegalStateException("Wrong type found in Bundle for key request")

        // The title is optional; when it is absent, the toolbar title is left unchanged.
        arguments?.getString("title")?.let {
            cbreToolbar.setTitle(it)
        }

        val service = request.service
        binding.imageHeaderView.bind(
            imageUrl = service.imageUrl, title = service.title
        )

        // Status
        binding.statusLabel.text = request.currentStateLabel
        binding.statusLabel.setTextColor(request.getStateColour(resourceWrapper))
        binding.requestedOn.text = request.formatRequestedOn(resourceWrapper, dateFormats)
        binding.referenceNumber.text = request.formatReferenceNumber(resourceWrapper)

        // Response data
        binding.divider.visibility = if (request.captureFields.isEmpty()) View.GONE else View.VISIBLE
        binding.detailsHeader.visibility = if (request.captureFields.isEmpty()) View.GONE else View.VISIBLE
        binding.responseContainer.visibility = if (request.captureFields.isEmpty()) View.GONE else View.VISIBLE
        // addFields runs even on an empty list; only the visibility above depends on whether the
        // list is empty.
        binding.responseContainer.addFields(request.captureFields, binding.imageViewer::displayImage)

        // Subscription data
        request.subscription?.let {
            // bind runs only when a subscription exists; the two visibility lines below hide the
            // section otherwise.
            binding.subscriptionDetails.bind(it.productName, it.subscriptionInterval, it.subscriptionCost)
        }
        binding.subscriptionTitle.visibility = if (request.subscription == null) View.GONE else View.VISIBLE
        binding.subscriptionDetails.visibility = if (request.subscription == null) View.GONE else View.VISIBLE

        // QR Code handling
        binding.viewQrBtn.visibility =
            if (service.type == "loan") View.VISIBLE else View.GONE
        // Logs the analytics event first, then shows the dialog on parentFragmentManager with no
        // tag.
        binding.viewQrBtn.setOnClickListener {
            trackEventWithParams(
                binding.root.context,
                EventName.SERVICES_VIEW_QR,
                EventCategory.CONCIERGE
            )
            QrCodeDialog.newInstance(request.qrcode).show(parentFragmentManager, null)
        }
    }
}
