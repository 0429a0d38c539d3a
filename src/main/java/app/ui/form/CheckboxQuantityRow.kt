/*
 * Horizontal row that pairs a checkbox with a QuantityPriceView and reports check and quantity
 * changes to one CheckboxRowListener. The quantity listener is attached only by setMaxQuantity, so
 * quantity changes are reported only after that call. When the picker reports a quantity of 1 or
 * more, the row is ticked if it was not already. setQuantity pushes a value only when a max
 * quantity is set, and it always refreshes the picker's buttons.
 */
package app.ui.form

import android.content.Context
import android.content.res.ColorStateList
import android.widget.LinearLayout
import androidx.core.widget.CompoundButtonCompat
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.customview.CustomCheckBox
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceView
import java.util.UUID

class CheckboxQuantityRow(context: Context) : LinearLayout(context) {

    lateinit var checkboxView: CustomCheckBox
    lateinit var quantityView: QuantityPriceView

    var checkListener: CheckboxRowListener? = null

    /**
     * The row listener is told of the new quantity before the checkbox is ticked. A quantity of 0
     * never unticks the row.
     */
    private val quantityListener = object : QuantityPriceView.OnQuantityChangedListener {
        override fun onQuantityChanged(quantity: Int) {
            checkListener?.let { it.onQuantityChanged(this@CheckboxQuantityRow) }

            // Picking a quantity ticks the row
            if (quantity >= 1) {
                if (!checkboxView.isChecked) {
                    checkboxView.isChecked = true
                }
            }
        }
    }

    /**
     * The setter writes straight to checkboxView, so assigning a label before init has run would
     * fail on the lateinit field.
     */
    var label: String? = ""
        set(value) {
            field = value
            checkboxView.text = value
        }

    init {
        inflate(context, R.layout.view_checkbox_item, this)
        orientation = HORIZONTAL
        clipChildren = false

        checkboxView = findViewById(R.id.checkboxView)
        // Each row's checkbox gets its own random id from a UUID hash, so several rows in one
        // hierarchy do not share the layout's id.
        checkboxView.id = UUID.randomUUID().hashCode()
        quantityView = findViewById(R.id.quantityView)
        // The quantity view gets a random id in the same way as the checkbox.
        quantityView.id = UUID.randomUUID().hashCode()
        // Both arguments of the check callback are ignored; the listener receives the row itself.
        checkboxView.setCustomOnCheckedChangeListener {
            _, _ -> checkListener?.let { it.onCheckChanged(this) }
        }
    }

    val isChecked : Boolean
        get() = checkboxView.isChecked

    /**
     * An empty states or colors array falls back to the checkbox's native button colour. The text
     * colour is applied in either case.
     */
    fun setCheckboxColors(textColor: Int, states: Array<IntArray>, colors: IntArray) {
        if (states.isNotEmpty() && colors.isNotEmpty()) {
            CompoundButtonCompat.setButtonTintList(checkboxView, ColorStateList(states, colors))
        } else {
            checkboxView.applyNativeButtonColor()
        }
        checkboxView.setTextColor(textColor)
    }

    /**
     * Cost is read from the quantity view each time and is not stored in the row.
     */
    val cost: Float
        get() = quantityView.cost

    fun setChecked(isChecked: Boolean) {
        checkboxView.isChecked = isChecked
    }

    /**
     * The listener is attached before maxQuantity is assigned, so any callback caused by that
     * assignment is already delivered.
     */
    fun setMaxQuantity(maxQuantity: Int?) {
        quantityView.listener = quantityListener
        quantityView.maxQuantity = maxQuantity
    }

    fun setPrice(price: Float?) {
        quantityView.price = price
    }

    /**
     * With a null maxQuantity, the quantity is ignored, but the button states are still refreshed.
     */
    fun setQuantity(quantity: Int) {
        if (quantityView.maxQuantity != null) {
            quantityView.quantity = quantity
        }
        quantityView.updateButtonStates()
    }

    interface CheckboxRowListener {
        fun onCheckChanged(rowView: CheckboxQuantityRow)
        fun onQuantityChanged(rowView: CheckboxQuantityRow)
    }
}
