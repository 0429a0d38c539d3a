package com.dalteza.fusionapplication.customview.formfields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import app.ui.form.BoldDelegate
import app.ui.form.FormField
import app.ui.form.MandatoryLabelDelegate
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.SelectionFormFieldBinding

/**
 * A form field that picks one of a list of options: a tap opens the list, the chosen option's
 * title is shown and the listener hears its position.
 */
class SelectionFormFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), FormField {

    private val binding = SelectionFormFieldBinding.inflate(LayoutInflater.from(context), this, true)
    private var options: List<QuantityPriceOption> = emptyList()
    private var onSelected: ((Int) -> Unit)? = null

    /** The screen's fragment manager (the field is shown inside fragments). */
    var fragmentManager: FragmentManager? = null

    /** Floor and document pickers show the option titles only, without quantity and price. */
    var hideQuantityAndPriceControls: Boolean = false

    /** Whether the user has picked an option. */
    var wasSelected: Boolean = false

    override var value: FormFieldValue = FormFieldValue.EmptyValue
    override var fieldId: String? = null
    override var label: CharSequence? = null
        set(text) { field = text; binding.labelView.text = text }
    override var isMandatory by MandatoryLabelDelegate(binding.labelView)
    override var isBold by BoldDelegate(binding.labelView)

    /** As the other fields: true while a required choice has not been made. */
    override fun isValid() = isMandatory && !value.hasValue()

    override fun showError(error: String?) {
        binding.warningLabelView.label = error ?: resources.getString(R.string.custom_field_error, label)
        binding.warningLabelView.visibility = View.VISIBLE
    }

    init {
        orientation = VERTICAL
        binding.warningLabelView.visibility = View.GONE
        setOnClickListener { showOptions() }
    }

    fun setOptions(options: List<QuantityPriceOption>) {
        this.options = options
    }

    fun setListener(listener: (Int) -> Unit) {
        onSelected = listener
    }

    /** Shows the option at position as chosen and tells the listener. */
    fun selectOption(position: Int) {
        val option = options.getOrNull(position) ?: return
        binding.valueView.text = option.title
        value = FormFieldValue.SelectionValue(Pair(option.title, 1))
        onSelected?.invoke(position)
    }

    fun select(position: Int) = selectOption(position)

    /** Hides the warning shown for a missing choice. */
    override fun reset() {
        binding.warningLabelView.visibility = View.GONE
    }

    private fun showOptions() {
        if (options.isEmpty()) return
        val listener = SelectionChangeListener(this)
        AlertDialog.Builder(context)
            .setItems(options.map { it.title }.toTypedArray()) { dialog, which ->
                listener.onSelection(which)
                dialog.dismiss()
            }
            .show()
    }
}
