/*
 * Shows a horizontal stepper row: remove and add buttons, an editable count field, and a label
 * with unit price times quantity. State lives in price, quantity and maxQuantity. The setters
 * store a value and then refresh the label and the widgets. Button clicks go through setQuantity,
 * then notify the listener, then recompute which buttons are enabled. A quantity of -1 means no
 * quantity has been set yet.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.utility.dpToPx
import com.dalteza.fusionapplication.utility.expandTouchArea
import com.dalteza.fusionapplication.utility.getCbreConfig
import com.dalteza.fusionapplication.databinding.QuantityPriceLayoutBinding
import app.format.formatNegativeCurrency
import app.format.hideKeyboard
import java.util.UUID

@SuppressLint("ClickableViewAccessibility")
class QuantityPriceView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {


    private val binding = QuantityPriceLayoutBinding.inflate(LayoutInflater.from(context), this)

    private val textWatcher = CountLabelTextWatcher(this)

    internal var price: Float? = null
    internal var quantity: Int = 0
    internal var maxQuantity: Int? = null
    private var countLabelTouched = false
    private var priceLabelHidden = false
    var currencySymbol: String = ""
        set(value) {
            field = value
            updatePriceLabel()
        }

    lateinit var countLabel: EditText

    init {
        orientation = HORIZONTAL
        clipChildren = false
        countLabel = findViewById(R.id.countLabel)
        // Replacing the inflated id gives each instance's count field its own id, so several of
        // these views in one hierarchy do not share one. After this, looking the field up by
        // R.id.countLabel no longer finds it.
        countLabel.id = UUID.randomUUID().hashCode()
        // This assignment runs the setter, so updatePriceLabel first runs here with price null and
        // quantity 0.
        currencySymbol = getCbreConfig(context).buildingData.currencySymbol
        expandTouchArea(binding.removeBtn, dpToPx(8F, context))
        expandTouchArea(binding.addBtn, dpToPx(8F, context))
        // A null price and a -1 quantity mark "not set". setQuantity rejects negatives, so remove is a no-op until add or
        // setQuantity moves quantity to 0 or above.
        price = null
        quantity = -1
        binding.removeBtn.setOnClickListener {
            // If this would go below 0, setQuantity ignores it, yet the listener still fires with
            // the unchanged quantity.
            setQuantity(quantity - 1)
            listener?.onQuantityChanged(quantity)
            countLabel.hideKeyboard()
            countLabel.clearFocus()
            updateButtonStates()
        }
        binding.addBtn.setOnClickListener {
            setQuantity(quantity + 1)
            listener?.onQuantityChanged(quantity)
            countLabel.hideKeyboard()
            countLabel.clearFocus()
            updateButtonStates()
        }
        countLabel.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                countLabel.hideKeyboard()
                return@setOnEditorActionListener true
            } else return@setOnEditorActionListener false

        }

        // Keeps the cursor at the end after each key. Returning false lets the key still reach the
        // field.
        countLabel.setOnKeyListener { _, _, _ -> countLabel.setSelection(countLabel.text.length); false }
        countLabel.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP)
                countLabelTouched = true
            false
        }

    }

    var listener: OnQuantityChangedListener? = null


    fun setPriceLabelHidden(hidePrice: Boolean) {
        priceLabelHidden = hidePrice
        binding.priceLabel.visibility = if (!hidePrice) View.VISIBLE else View.GONE
    }

    private fun updatePriceLabel() {
        // Uses the absolute quantity, so while quantity is -1 the label shows the unit price. For
        // example, price 4.5 shows 4.5, and after setQuantity(3) it shows 13.5. A null price
        // counts as 0 and greys the text.
        binding.priceLabel.text = formatNegativeCurrency((price
            ?: 0F) * kotlin.math.abs(quantity), currencySymbol, true)
        val color = if (price != null) ContextCompat.getColor(context, R.color.text_color) else ContextCompat.getColor(context, R.color.button_disabled)
        binding.priceLabel.setTextColor(color)
    }

    /**
     * Multiplies quantity as stored, without taking the absolute value, and counts a null price as
     * 0. For example, quantity 3 at 2.5 gives 7.5.
     */
    fun getCost() = quantity * (price ?: 0F)

    /** The property form the form rows read. */
    internal val cost: Float get() = getCost()

    companion object {
        /** Whether the user has typed in the count label since it was last cleared. */
        fun isCountLabelTouched(view: QuantityPriceView) = view.countLabelTouched

        // Within this class the flag is set to true only by a touch release on the count field.
        // Callers read and clear it through these methods.
        fun setCountLabelTouched(view: QuantityPriceView, touched: Boolean) {
            view.countLabelTouched = touched
        }
    }

    fun getQuantity() = quantity

    fun setControlsEnabled(value: Boolean) {
        countLabel.isEnabled = value
        binding.priceLabel.setTextColor(
            ContextCompat.getColor(
                context,
                if (value && price != null) R.color.text_color else R.color.button_disabled
            )
        )
        if (value) updateButtonStates() else {
            binding.addBtn.isEnabled = false
            binding.removeBtn.isEnabled = false
        }
    }

    /**
     * Remove needs quantity above 1, so it is off at 1 and at -1. Add is off when maxQuantity is
     * null. For example, with a maximum of 5, quantity 4 enables add and 5 disables it.
     */
    fun updateButtonStates() {
        binding.removeBtn.isEnabled = quantity > 1
        // Adding stays enabled when the max quantity is 0 or has not been reached yet
        binding.addBtn.isEnabled = maxQuantity == 0 || maxQuantity != null && quantity < maxQuantity ?: 0
    }

    fun getPrice() = price

    fun setPrice(value: Float?) {
        // Negative prices are dropped. While the label is hidden, no price is stored. Storing a
        // price makes the label visible again.
        if ((value != null && value < 0) || priceLabelHidden) return
        price = value
        updatePriceLabel()
        binding.priceLabel.visibility = View.VISIBLE
    }

    /**
     * Neither notifies the listener nor updates button states; callers do both. The watcher is
     * detached so this setText is not handled as typed input.
     */
    fun setQuantity(value: Int) {
        if (value < 0) return

        quantity = value
        countLabel.removeTextChangedListener(textWatcher)
        countLabel.setText(value.toString(), TextView.BufferType.EDITABLE)
        countLabel.addTextChangedListener(textWatcher)
        updatePriceLabel()
        binding.removeBtn.visibility = View.VISIBLE
        countLabel.visibility = View.VISIBLE
        binding.addBtn.visibility = View.VISIBLE
    }

    fun getMaxQuantity() = maxQuantity

    fun setMaxQuantity(value: Int?) {
        maxQuantity = value
        // Any non-null maximum resets quantity to 1, dropping the previous count. A null maximum
        // keeps the current quantity.
        if (value != null) setQuantity(1)
        updateButtonStates()
    }

    interface OnQuantityChangedListener {
        fun onQuantityChanged(quantity: Int)
    }
}
