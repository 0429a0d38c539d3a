/*
 * A dialog that shows one CsatQuestionResponse, taken from its arguments, through a CsatViewModel
 * built by CsatViewModelFactory. Buttons forward to the view model's startRating, dismiss and
 * submit. The step LiveData decides which of the landing, rating and finish groups is visible.
 * Rating and comment changes are pushed into the view model as the user edits them. Each emitted
 * event goes to AnalyticsTracker with the CSAT category and the response id, and onDismiss calls
 * onClose on the view model.
 */
package com.dalteza.fusionapplication.feature.csat

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.format.loadImage
import com.dalteza.fusionapplication.data.model.response.poll.CsatQuestionResponse
import com.dalteza.fusionapplication.databinding.FragmentCsatBinding
import com.dalteza.fusionapplication.utility.analytics.AnalyticsTracker
import com.dalteza.fusionapplication.utility.analytics.model.EventCategory

/**
 * The CSAT popup that PollController shows for the first pending survey of getPolls: a landing
 * page (the service and the question), the rating page (stars labelled by the survey's options,
 * and a comment), then the thank-you page. Closing before the end dismisses the survey
 * (dismissCsat); submitting sends putCsatPollAnswer. Every step is reported to analytics.
 */
class CsatFragment : DialogFragment() {

    private val viewModel by viewModels<CsatViewModel> {
        // The factory runs on first access to viewModel and reads the arguments then; with no
        // arguments requireArguments throws, so instances need newInstance.
        CsatViewModelFactory(requireArguments().getSerializable(KEY_CSAT) as CsatQuestionResponse)
    }
    /**
     * Nullable because it is cleared in onDestroyView while the fragment itself can outlive its
     * view.
     */
    private var binding: FragmentCsatBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentCsatBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy shadows the field, so the listeners below keep this view's binding even
        // after the field is cleared.
        val binding = binding ?: return
        binding.serviceImage.loadImage(viewModel.image)
        binding.serviceNameLabel.text = viewModel.serviceName
        binding.serviceDateLabel.text = viewModel.serviceRequestDate
        binding.questionLabel.text = viewModel.question
        // With no options, both star count and max fall back to 1; five options give five stars
        // and a max of 5.
        binding.ratingBar.numStars = viewModel.options.size.coerceAtLeast(1)
        binding.ratingBar.max = viewModel.options.size.coerceAtLeast(1)
        binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            viewModel.rating.value = rating
            // The label comes from the option whose rating equals the rating truncated to an int,
            // so 3.5 matches 3; with no match the label is cleared to null.
            binding.ratingLabel.text = viewModel.options.firstOrNull { it.rating == rating.toInt() }?.label
            // Submit is enabled only for a positive rating, so 0 disables it again.
            binding.submitButton.isEnabled = rating > 0
        }
        // A null Editable is stored as an empty string.
        binding.commentInput.doAfterTextChanged { viewModel.comment.value = it?.toString().orEmpty() }
        binding.rateButton.setOnClickListener { viewModel.startRating() }
        // Not-now tells the view model before closing. The close button only dismisses, but
        // onDismiss calls onClose in both cases.
        binding.notNowButton.setOnClickListener { viewModel.dismiss(); dismiss() }
        binding.submitButton.setOnClickListener { viewModel.submit() }
        binding.closeButton.setOnClickListener { dismiss() }

        viewModel.step.observe(viewLifecycleOwner) { step ->
            binding.landingGroup.visibility = if (step == CsatViewModel.CsatStep.LANDING) View.VISIBLE else View.GONE
            binding.ratingGroup.visibility = if (step == CsatViewModel.CsatStep.RATING) View.VISIBLE else View.GONE
            binding.finishGroup.visibility = if (step == CsatViewModel.CsatStep.FINISH) View.VISIBLE else View.GONE
        }
        viewModel.loading.observe(viewLifecycleOwner) { binding.progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.responseMessage.observe(viewLifecycleOwner) { binding.thankYouLabel.text = it }
        // Each event sends its key with the CSAT category and the view model's responseId.
        viewModel.events.observe(viewLifecycleOwner) { event ->
            AnalyticsTracker.trackEvent(context, event.key, EventCategory.CSAT.key, viewModel.responseId)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for every dismissal, whatever closed the dialog.
        viewModel.onClose()
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so the destroyed view hierarchy is not kept by the fragment.
        binding = null
    }

    companion object {
        private const val KEY_CSAT = "csat"

        @JvmStatic
        fun newInstance(csat: CsatQuestionResponse) = CsatFragment().apply {
            // Stored as a Serializable under KEY_CSAT and read back by the view model's factory.
            arguments = bundleOf(KEY_CSAT to csat)
        }
    }
}
