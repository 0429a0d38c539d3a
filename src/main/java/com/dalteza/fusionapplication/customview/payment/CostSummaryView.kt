/*
 * Fills a basket's cost breakdown of subtotal, tax, promotion, delivery, tip and total in one call
 * to setCostSummary. Each row sits in a group that is hidden when its amount is blank. When
 * isDisabled is true, every amount turns grey.
 */
package com.dalteza.fusionapplication.customview.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.CostSummaryBinding
import app.format.colorString
import app.format.isNotBlankText
import app.format.load

/**
 * The total cost component of a basket, it shows total, tax, and promotion if any as well as
 * tip and delivery cost.
 */
class CostSummaryView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToRoot set to true, so the cost layout becomes this view's child as soon
     * as the view is built.
     */
    private val binding = CostSummaryBinding.inflate(LayoutInflater.from(context), this, true)

    fun setCostSummary(
        subTotal: String?,
        tax: String?,
        taxName: String?,
        isTaxIncluded: Boolean,
        promotion: String?,
        delivery: String?,
        total: String?,
        promoCode: String?,
        imageUrl: String?,
        tip: String?,
        isDisabled: Boolean
    ) {

        // Despite its name, this is the color for every amount except the promotion: grey when
        // disabled, otherwise the normal text color.
        val disabledColor = if (isDisabled) {
            ContextCompat.getColor(context, R.color.disabled_grey)
        } else {
            ContextCompat.getColor(context, R.color.text_color)
        }

        val promoColor = if (isDisabled) {
            ContextCompat.getColor(context, R.color.disabled_grey)
        } else {
            ContextCompat.getColor(context, R.color.success_green)
        }

        binding.subTotalLabel.text =
            if (isTaxIncluded) resources.getString(R.string.ordering_sub_total_inc_tax)
            else resources.getString(R.string.ordering_sub_total)

        binding.subTotalAmount.text = subTotal?.colorString(disabledColor)

        // The subtotal row is hidden when tax, promotion and delivery are all blank, or when the
        // subtotal itself is null or blank; tip is not considered. For example, a call with only
        // subTotal, total and tip hides the subtotal.
        binding.subTotalGroup.isGone = (!tax.isNotBlankText() && !promotion.isNotBlankText() && !delivery.isNotBlankText()) ||
                subTotal.isNullOrBlank()

        binding.taxAmount.text = tax?.colorString(disabledColor)
        binding.taxLabel.text =
            if (taxName.isNotBlankText()) resources.getString(R.string.ordering_tax_with_name, taxName)
            else resources.getString(R.string.ordering_tax)

        binding.taxGroup.isVisible = tax.isNotBlankText()

        // The text is always built from promoCode and promotion, even when they are null; only the
        // group's visibility decides whether it appears.
        binding.promotionAmount.text =
            resources.getString(R.string.ordering_promo_amount, promoCode, promotion).colorString(promoColor)
        binding.promotionGroup.isVisible = promotion.isNotBlankText()

        binding.deliveryAmount.text = delivery?.colorString(disabledColor)
        binding.deliveryGroup.isVisible = delivery.isNotBlankText()

        binding.totalAmount.text = total?.colorString(disabledColor)
        binding.totalGroup.isVisible = total.isNotBlankText()

        binding.promotionImage.load(imageUrl)

        binding.tipAmount.text = tip?.colorString(disabledColor)
        binding.tipGroup.isVisible = tip.isNotBlankText()

        // Asks for a redraw; postInvalidate may be called from any thread.
        postInvalidate()
    }
}
