/*
 * Shows an e-mail input field with a label and a warning line, and keeps the typed text as a
 * FormFieldValue. A text watcher turns each edit into a StringValue or EmptyValue and clears error
 * styling. isValid and showError both match the input text against the platform e-mail pattern,
 * and reset undoes what showError sets. The value is saved into and restored from a Bundle with
 * the view's own state.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.EmailFormFieldBinding
import app.ui.form.BoldDelegate
import app.ui.form.EnabledDelegate
import app.ui.form.FormField
import app.ui.form.LabelHintDelegate
import app.ui.form.MandatoryLabelDelegate
import app.ui.form.ViewIdDelegate
import textwatcher.SimpleTextWatcher

class EmailFormFieldView : LinearLayout, FormField {
    constructor(context: Context) : super(context)

    /**
     * Only this constructor reads XML attributes. Its body runs after the property initializers
     * and the init block, so binding already exists and readAttributes can set label, hint and
     * isMandatory.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    /**
     * Passing this as the parent attaches the inflated views directly to this LinearLayout.
     */
    private val binding = EmailFormFieldBinding.inflate(LayoutInflater.from(context), this)

    override var isMandatory by MandatoryLabelDelegate(binding.labelView)
    override var fieldId: String? by ViewIdDelegate(binding.inputView)
    override var isBold: Boolean by BoldDelegate(binding.labelView)
    override var label: CharSequence? by LabelHintDelegate(
        binding.labelView,
        binding.inputView,
        R.string.custom_field_hint_enter
    )
    var hint: String = ""
        set(value) {
            field = value
            binding.inputView.hint = value
        }

    var text: String
        get() = binding.inputView.text.toString()
        set(value) = binding.inputView.setText(value, TextView.BufferType.EDITABLE)

    var enableInput by EnabledDelegate(binding.inputView)

    override var value: FormFieldValue = FormFieldValue.EmptyValue

    /**
     * The hint is cleared only when attribute 2 is explicitly false. An absent mandatory attribute
     * keeps the current isMandatory value.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        // Attribute indices: 0 label, 1 mandatory, 2 whether the hint is shown
        context.obtainStyledAttributes(attrs, R.styleable.EmailCustomFieldView).apply {
            label = getString(0)
            if (!getBoolean(2, true)) {
                hint = ""
            }
            isMandatory = getBoolean(1, isMandatory)
        }.recycle()
    }

    // True when the input text matches the e-mail pattern.
    private fun isEmailInvalid(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(binding.inputView.text).matches()
    }

    // True when a mandatory field has no value, or when there is a value and the input text is not an e-mail address.
    override fun isValid(): Boolean {
        // Both groups must hold. For example, with isMandatory false and value EmptyValue the
        // first group is false, so the result is false without running the pattern.
        return (isMandatory || value.hasValue()) && (isMandatory && !value.hasValue() || !isEmailInvalid())
    }

    /**
     * A non-blank caller message wins. Otherwise, text that fails the pattern gets the
     * invalid-email string, and text that matches gets the generic error formatted with the label.
     */
    override fun showError(message: String?) {
        binding.warningLabelView.setLabel(
            message.takeIf { !it.isNullOrBlank() }
                ?: if (!isEmailInvalid()) resources.getString(R.string.custom_field_invalid_email) else resources.getString(
                    R.string.custom_field_error, label
                )
        )
        // The warning, error background and error text colour stay until reset restores the normal
        // look.
        binding.warningLabelView.visibility = View.VISIBLE
        binding.inputView.background = ContextCompat.getDrawable(context, R.drawable.bg_custom_field_error)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.error_text))
    }

    override fun reset() {
        binding.warningLabelView.visibility = View.GONE
        binding.inputView.background = ContextCompat.getDrawable(context, R.drawable.bg_custom_field_input)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.text_color))
    }

    init {
        orientation = VERTICAL
        // This input type asks the keyboard for an e-mail layout. It does not restrict what can be
        // typed.
        binding.inputView.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        binding.inputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // The text is trimmed before storing. Blank text sets value to EmptyValue, so
                // clearing the input clears the stored value.
                s?.toString()?.trim()?.let {
                    if (it.isNotBlank()) {
                        value = FormFieldValue.StringValue(it)
                        // Non-blank input clears any shown error as the user types. Blank input
                        // leaves the error visible.
                        reset()
                    } else {
                        value = FormFieldValue.EmptyValue
                    }
                }
            }
        })
    }

    /**
     * bundleOf can hold value because every FormFieldValue is Parcelable.
     */
    override fun onSaveInstanceState(): Bundle {
        return bundleOf(
            "view_state" to super.onSaveInstanceState(),
            "customfield_value" to value
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is Bundle -> {
                // The key is always present in bundles made by onSaveInstanceState, so the
                // non-null assertion holds for them. This sets value directly rather than through
                // the text watcher.
                value = state.getParcelable("customfield_value")!!
                super.onRestoreInstanceState(state.getParcelable("view_state"))
            }
            else -> super.onRestoreInstanceState(state)
        }
    }
}
