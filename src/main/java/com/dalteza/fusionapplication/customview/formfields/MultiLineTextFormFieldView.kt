/*
 * A multi-line text form field that stacks a label, an input, a warning label and a character
 * counter vertically, all from one inflated binding. Each edit turns the trimmed text into the
 * field's value and clears any error styling through reset, while showError applies the error
 * look. Label, mandatory mark, bold, id and enabled state are passed to the inflated views through
 * delegates. Setting maximumCharacters to 1 or more adds a length filter and a live counter. The
 * value is saved to and restored from a Bundle alongside the superclass state.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.MultiLineTextFormFieldViewBinding
import app.ui.form.BoldDelegate
import app.ui.form.EnabledDelegate
import app.ui.form.FormField
import app.ui.form.LabelHintDelegate
import app.ui.form.MandatoryLabelDelegate
import app.ui.form.ViewIdDelegate
import app.format.boldString
import app.format.concatSpannableAndString
import app.format.concatSpannables
import app.format.copyString
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import textwatcher.SimpleTextWatcher

@SuppressLint("SetTextI18n", "ClickableViewAccessibility")
class MultiLineTextFormFieldView : LinearLayout, FormField {

    /**
     * Created before the init block runs, because Kotlin runs initializers and init blocks in
     * declaration order and the init block uses the binding straight away.
     */
    private val binding =
        MultiLineTextFormFieldViewBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL

        // While focused, keep the parent from intercepting touches so the text can scroll
        binding.inputView.setOnTouchListener { _, event ->
            if (hasFocus()) {
                // Stops an enclosing scrolling parent from taking the gesture, so the input's own
                // content scrolls while it has focus.
                parent.requestDisallowInterceptTouchEvent(true)
                // A generic scroll action, such as a mouse wheel, gives interception back to the
                // parent and is consumed here.
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                    parent.requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
            }
            // Returning false lets the input still handle the touch itself, so cursor placement
            // and selection keep working.
            return@setOnTouchListener false
        }

        binding.inputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(cs, start, before, count)

                // The value is set from the trimmed text. For example, "  ab " becomes
                // StringValue("ab"), and "   " or null becomes EmptyValue.
                value = cs?.toString()?.trim()?.let {
                    if (it.isNotBlank()) {
                        FormFieldValue.StringValue(it)
                    } else {
                        FormFieldValue.EmptyValue
                    }
                } ?: FormFieldValue.EmptyValue

                // Any edit hides an error shown earlier and restores the normal styling.
                reset()
            }
        })
    }

    private val fieldIdDelegate = ViewIdDelegate(binding.inputView)
    override var fieldId by fieldIdDelegate

    /**
     * This initializer runs after the init block, but the text watcher only writes to value on
     * later edits.
     */
    override var value: FormFieldValue = FormFieldValue.EmptyValue

    private val labelDelegate = LabelHintDelegate(binding.labelView, binding.inputView, R.string.custom_field_hint_enter)
    override var label by labelDelegate

    private val mandatoryDelegate = MandatoryLabelDelegate(binding.labelView)
    override var isMandatory by mandatoryDelegate

    var hint: String = ""
        set(value) {
            field = value
            binding.inputView.hint = value
        }

    var showHint: Boolean = true
        set(show) {
            field = show
            if (show) binding.inputView.setHintTextColor(context.getColor(R.color.field_input_hint))
            else if(!show) binding.inputView.setHintTextColor(context.getColor(R.color.transparent))
        }

    private val enableInputDelegate = EnabledDelegate(binding.inputView)
    var enableInput by enableInputDelegate

    private val boldDelegate = BoldDelegate(binding.labelView)
    override var isBold by boldDelegate

    /**
     * Starting at 0 means there is no limit. ObservableProperty only calls afterChange on later
     * assignments, not for this initial value.
     */
    private val maximumCharactersDelegate = MaxCharactersObservable(0, this)
    var maximumCharacters by maximumCharactersDelegate

    constructor(context: Context) : super(context) {
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.MultiLineTextFormFieldView)
            .apply {

                // Styleable attributes are read by index. A missing label attribute gives a null
                // label, while a missing hint leaves the current hint unchanged.
                label = getString(1)
                getString(0)?.let {
                    hint = it
                }

                showHint = getBoolean(4, showHint)
                isMandatory = getBoolean(2, isMandatory)

                // Without the attribute this assigns 0, which afterChange ignores, so no filter or
                // counter appears.
                maximumCharacters =
                    getInt(3, 0)

                // Releases the TypedArray after every attribute has been read.
                recycle()
            }
    }

    override fun isValid(): Boolean = isMandatory && !value.hasValue()

    override fun showError(customError: String?) {
        // A caller-supplied message wins. Otherwise the error resource is formatted with the
        // current label.
        binding.warningLabelView.label =
            customError ?: resources.getString(R.string.custom_field_error, label)
        binding.warningLabelView.visibility = View.VISIBLE
        binding.inputView.background =
            ContextCompat.getDrawable(context, R.drawable.bg_custom_field_error)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.error_text))
    }

    override fun reset() {
        binding.warningLabelView.visibility = View.GONE
        binding.inputView.background =
            ContextCompat.getDrawable(context, R.drawable.bg_custom_field_input)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.text_color))
    }

    override fun onSaveInstanceState(): Bundle {
        // The superclass state is nested under its own key so that onRestoreInstanceState can
        // split it back out.
        return bundleOf(
            "view_state" to super.onSaveInstanceState(),
            "customfield_value" to value
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // Expects a Bundle written by onSaveInstanceState. If the value key is absent, the
            // non-null assertion throws.
            value = state.getParcelable("customfield_value")!!
            super.onRestoreInstanceState(state.getParcelable("view_state"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Trimmed like value, so an input of " hi " returns "hi".
     */
    fun getText(): String = binding.inputView.text.toString().trim()
    fun setText(string: String) {
        binding.inputView.setText(string, TextView.BufferType.EDITABLE)
    }

    /**
     * When maximumCharacters is set, caps the input length and shows a counter. Values below 1 are
     * ignored.
     */
    private class MaxCharactersObservable(
            initialValue: Int,
            private val view: MultiLineTextFormFieldView) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int): Unit = with(view) {
            if (newValue < 1) {
                return
            }

            // Replaces the whole filter array, so any filters set earlier are dropped.
            binding.inputView.filters = arrayOf(InputFilter.LengthFilter(newValue))
            binding.editTextCounter.visibility = View.VISIBLE
            // Seeds the counter with the current length. For example, 12 characters with a limit
            // of 200 shows a bold "12" followed by " / 200".
            binding.editTextCounter.text = concatSpannables(
                    concatSpannableAndString(boldString(binding.inputView.text.length.toString()), " / "),
                    copyString(newValue.toString()))
            // Each accepted assignment adds its own watcher to keep the counter current.
            binding.inputView.addTextChangedListener(MaxLengthCounterWatcher(view, newValue))
        }
    }

    /**
     * Rewrites the counter after every edit. It counts the untrimmed text, unlike value, which is
     * trimmed.
     */
    private class MaxLengthCounterWatcher(private val view: MultiLineTextFormFieldView, private val maxLength: Int) : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            val edited = editable.toString()
            view.binding.editTextCounter.text = concatSpannables(
                    concatSpannableAndString(boldString("${edited.length}"), " / "),
                    copyString("$maxLength"))
        }
    }
}
