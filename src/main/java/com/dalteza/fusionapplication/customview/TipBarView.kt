/*
 * A horizontal grey bar that shows one Tip's icon and text with a close button. Whether it is
 * visible depends on a preference flag keyed by the tip's key. Closing the bar stores that flag
 * and hides it, so later setTip calls for the same tip keep it hidden.
 */
package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.common.base.AppPreferences
import com.dalteza.fusionapplication.common.base.CbreApplication
import com.dalteza.fusionapplication.databinding.TipBarViewBinding

class TipBarView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // Layout and binding.
    private val binding = TipBarViewBinding.inflate(LayoutInflater.from(this.context), this)

    /**
     * Lazy, so the application's preferences are first read when setTip runs rather than during
     * construction.
     */
    private val sharedPrefs: AppPreferences by lazy { (this.context.applicationContext as CbreApplication).sharedPrefs }

    init {
        orientation = HORIZONTAL
        setBackgroundColor(ContextCompat.getColor(this.context, R.color.light_grey))
    }

    fun setTip(tip: Tip) {
        // The bar is hidden when the preferences already record this tip's key as shown.
        visibility = if (!sharedPrefs.isTipShown(tip.key)) View.VISIBLE else View.GONE
        binding.tipIcon.setImageDrawable(ContextCompat.getDrawable(context, tip.iconRes))
        binding.tipText.text = resources.getString(tip.textRes)
        // When the user taps the close button, hide and mark the tip as read.
        binding.closeButton.setOnClickListener {
            // The flag is saved before hiding, so the tip also stays hidden for any later
            // TipBarView given the same tip.
            sharedPrefs.setTipShown(tip.key)
            visibility = View.GONE
        }
    }

    // Tips shown in a TipBarView; once closed, a tip stays hidden.
    sealed class Tip(val iconRes: Int, val textRes: Int, val key: String) {
        /**
         * The key is the preference name used to remember dismissal. Changing it would show the
         * tip again to users who had closed it.
         */
        object FloorPlanTip : Tip(iconRes = R.drawable.ic_pinch, textRes = R.string.floor_plan_tip_info, key = "floor_plans_info")
    }
}
