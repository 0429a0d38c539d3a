/*
 * A checkbox row for accepting a Policy. Tapping the text opens the terms in read mode, and an
 * optional warning label and separator can be shown. bind copies the policy's accepted state into
 * the checkbox and registers a listener that writes changes back to the policy. It then styles the
 * text through applyTermsText, which picks one of four styled strings from whether the policy is
 * mandatory and whether a warning is shown.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.format.applyForegroundColor
import app.format.buildSpannable
import app.format.concatSpannables
import app.format.copySpannable
import app.format.foregroundColor
import app.format.underline
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.policy.Policy
import com.dalteza.fusionapplication.feature.legal.ActivityTerms
import com.dalteza.fusionapplication.databinding.TsAndCsViewBinding

// Shows a terms checkbox with a link to read the terms.
class TsAndCsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val binding = TsAndCsViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun isAccepted() = binding.termsCheckbox.isChecked

    fun bind(
        terms: Policy,
        showSeparator: Boolean = false,
        showWarning: Boolean = false,
        onChecked: () -> Unit
    ) {
        // Handle taps on the terms text.
        binding.termsText.setOnClickListener {
            context.startActivity(ActivityTerms.createIntent(context, terms, ActivityTerms.Mode.READ))
        }

        // Update the UI and model state when the checkbox is tapped.
        binding.termsCheckbox.isChecked = terms.isAccepted()
        binding.termsCheckbox.setCustomOnCheckedChangeListener { _, isChecked ->
            onChecked()
            terms.setAccepted(isChecked)

            // Clear the warning once accepted.
            if (isChecked)
                // Only checking clears the warning; unchecking leaves the text and label as they
                // are.
                applyTermsText(terms, showWarning = false)
        }

        applyTermsText(terms, showWarning)
        // The label is the please_accept string with the policy title appended directly, with no
        // separator added here.
        binding.warningLabel.setLabel(resources.getString(R.string.please_accept) + terms.title)
        binding.warningLabel.setState(InfoLabelView.State.ERROR)
        binding.view2.visibility = if (showSeparator) View.VISIBLE else View.GONE
        visibility = View.VISIBLE
    }

    private fun applyTermsText(terms: Policy, showWarning: Boolean) {
        // Mandatory with warning: the i_agree text and underlined title are in the error colour,
        // plus a red " *". Mandatory without warning: normal text with a red " *". Optional with
        // warning: the whole text is in the error colour with no asterisk. Optional without
        // warning: plain text with an underlined title.
        binding.termsText.text = when {
            terms.isMandatory && showWarning -> buildSpannable {
                applyForegroundColor(
                    ContextCompat.getColor(context, R.color.error_text),
                    copySpannable(resources.getString(R.string.i_agree)).concatSpannables(
                        underline(terms.title)
                    )
                )
                    .concatSpannables(
                        foregroundColor(
                            ContextCompat.getColor(context, R.color.error_text),
                            " *"
                        )
                    )
            }

            terms.isMandatory && !showWarning -> buildSpannable {
                copySpannable(resources.getString(R.string.i_agree)).concatSpannables(underline(terms.title))
                    .concatSpannables(
                        foregroundColor(
                            ContextCompat.getColor(context, R.color.error_text),
                            " *"
                        )
                    )
            }

            !terms.isMandatory && showWarning -> buildSpannable {
                applyForegroundColor(
                    ContextCompat.getColor(context, R.color.error_text),
                    copySpannable(resources.getString(R.string.i_agree)).concatSpannables(underline(terms.title))
                )
            }

            else -> {
                // Not mandatory and no warning.
                buildSpannable {
                    copySpannable(resources.getString(R.string.i_agree)).concatSpannables(
                        underline(terms.title)
                    )
                }
            }
        }
        // The warning label's visibility always follows showWarning, so clearing the warning on
        // check also hides the label.
        binding.warningLabel.visibility = if (showWarning) View.VISIBLE else View.GONE
    }
}
