/*
 * A form field where the user picks a time from a material time picker dialog instead of typing
 * it. The input view cannot be edited or focused, and releasing a touch on it opens the picker,
 * bounded by timeFrom and timeTo. The picked hour and minute are formatted into a string, stored
 * as a StringValue and shown through Timer in the user's time display mode. Label, id, mandatory,
 * bold and enabled state go through delegates, each handed a property reference by index from the
 * shared companion array. The picker only appears once fragmentManager is set.
 */
package com.dalteza.fusionapplication.customview.formfields

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.Timer
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.dalteza.fusionapplication.utility.UiUtils
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.wdullaer.materialdatetimepicker.time.Timepoint
import com.dalteza.fusionapplication.databinding.TimeFormFieldBinding
import app.format.setDrawables
import app.ui.form.BoldDelegate
import app.ui.form.EnabledDelegate
import app.ui.form.FormField
import app.ui.form.LabelHintDelegate
import app.ui.form.MandatoryLabelDelegate
import app.ui.form.ViewIdDelegate

/**
 * The touch listener opens the picker on ACTION_UP itself and never calls performClick, which this
 * lint check flags.
 */
@SuppressLint("ClickableViewAccessibility")
class TimeFormFieldView : LinearLayout, FormField {

    private val binding: TimeFormFieldBinding

    /**
     * Raw bound strings parsed by Timer when the picker opens; null leaves that side of the picker
     * unbounded.
     */
    private var timeFromValue: String? = null
    private var timeToValue: String? = null

    var timeFrom: String?
        get() {
            return timeFromValue
        }
        set(value) {
            timeFromValue = value
        }

    var timeTo: String?
        get() {
            return timeToValue
        }
        set(value) {
            timeToValue = value
        }

    /**
     * Stays null after XML inflation until a caller assigns it. While it is null, touches are
     * still consumed but no picker is shown.
     */
    private var fragmentManagerValue: FragmentManager? = null

    var fragmentManager: FragmentManager?
        get() {
            return fragmentManagerValue
        }
        set(value) {
            fragmentManagerValue = value
        }

    /**
     * Constructor used for XML inflation. It repeats the setup of the programmatic constructor and
     * then reads the styled attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = TimeFormFieldBinding.inflate(LayoutInflater.from(context), this)

        orientation = VERTICAL

        // With no input type and no focus, the soft keyboard never opens, so the picker is the
        // only way to enter a time.
        binding.inputView.inputType = InputType.TYPE_NULL
        binding.inputView.isFocusableInTouchMode = false
        binding.inputView.isFocusable = false
        binding.inputView.setDrawables(drawableEnd = ContextCompat.getDrawable(context, R.drawable.ic_clock))
        binding.inputView.compoundDrawablePadding = UiUtils.dpToPx(8f, context).toInt()
        TextViewCompat.setCompoundDrawableTintList(
            binding.inputView,
            ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.event_info_icon)
            )
        )

        // Only ACTION_UP opens the picker and consumes the event. Returning false for the other
        // actions leaves them to the view's normal handling.
        binding.inputView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {

                // Passing false requests 12-hour mode from this picker library.
                val picker = TimePickerDialog.newInstance(timePickerCallback, false)
                picker.setAccentColor(UiUtils.getUserData(context).info.primaryColor)

                // A Timer is parsed twice for each bound, once for the hour and once for the
                // minute.
                timeFrom?.let {
                    picker.setMinTime(
                        Timepoint(
                            Timer(it).hour , Timer(it).minute
                        )
                    )
                }

                timeTo?.let {
                    picker.setMaxTime(
                        Timepoint(
                            Timer(it).hour, Timer(it).minute
                        )
                    )
                }

                fragmentManager?.let { picker.show(it, null) }

                return@setOnTouchListener true
            }

            return@setOnTouchListener false
        }

        fieldIdDelegate = ViewIdDelegate(binding.inputView)
        labelDelegate = LabelHintDelegate(binding.labelView, binding.inputView, R.string.custom_field_hint_select)
        mandatoryDelegate = MandatoryLabelDelegate(binding.labelView)
        boldDelegate = BoldDelegate(binding.labelView)
        enableInputDelegate = EnabledDelegate(binding.inputView)

        // Must come after the delegates are assigned, because the label and isMandatory setters
        // route through them.
        readAttributes(attrs)
    }

    /**
     * Programmatic constructor. It reads no attributes, so label, showHint and isMandatory keep
     * their defaults until set.
     */
    constructor(context: Context, fragmentManager: FragmentManager) : super(context){
        binding = TimeFormFieldBinding.inflate(LayoutInflater.from(context), this)

        orientation = VERTICAL

        binding.inputView.inputType = InputType.TYPE_NULL
        binding.inputView.isFocusableInTouchMode = false
        binding.inputView.isFocusable = false
        binding.inputView.setDrawables(drawableEnd = ContextCompat.getDrawable(context, R.drawable.ic_clock))
        binding.inputView.compoundDrawablePadding = UiUtils.dpToPx(8f, context).toInt()
        TextViewCompat.setCompoundDrawableTintList(
            binding.inputView,
            ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.event_info_icon)
            )
        )

        binding.inputView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {

                val picker = TimePickerDialog.newInstance(timePickerCallback, false)
                picker.setAccentColor(UiUtils.getUserData(context).info.primaryColor)

                timeFrom?.let {
                    picker.setMinTime(
                        Timepoint(
                            Timer(it).hour , Timer(it).minute
                        )
                    )
                }

                timeTo?.let {
                    picker.setMaxTime(
                        Timepoint(
                            Timer(it).hour, Timer(it).minute
                        )
                    )
                }

                // Inside this lambda "this" is the view, so this reads the property, not the
                // constructor parameter. The property is assigned at the end of this constructor,
                // before any touch can arrive.
                this.fragmentManager?.let { picker.show(it, null) }

                return@setOnTouchListener true
            }

            return@setOnTouchListener false
        }

        fieldIdDelegate = ViewIdDelegate(binding.inputView)
        labelDelegate = LabelHintDelegate(binding.labelView, binding.inputView, R.string.custom_field_hint_select)
        mandatoryDelegate = MandatoryLabelDelegate(binding.labelView)
        boldDelegate = BoldDelegate(binding.labelView)
        enableInputDelegate = EnabledDelegate(binding.inputView)

        this.fragmentManager = fragmentManager
    }

    /**
     * Assigned in both constructors rather than here. Each delegate is called with the entry of
     * delegateProperties at a fixed index.
     */
    private val fieldIdDelegate: ViewIdDelegate
    private val labelDelegate: LabelHintDelegate
    private val mandatoryDelegate: MandatoryLabelDelegate
    private val boldDelegate: BoldDelegate
    private val enableInputDelegate: EnabledDelegate

    /**
     * Indices must match the companion array: 0 fieldId, 1 label, 2 isMandatory, 3 isBold, 4
     * enableInput.
     */
    override var fieldId: String?
        get() = fieldIdDelegate.getValue(this, delegateProperties[0])
        set(value) {
            fieldIdDelegate.setValue(this, delegateProperties[0], value)
        }

    override var label: CharSequence?
        get() = labelDelegate.getValue(this, delegateProperties[1])
        set(label) {
            labelDelegate.setValue(this, delegateProperties[1], label)
        }

    /**
     * Hides the hint by making its color transparent rather than removing the hint text.
     */
    var showHint: Boolean = true
        set(h) {
            field = h
            if (h) {
                binding.inputView.setHintTextColor(context.getColor(R.color.field_input_hint))
            } else if (!h) {
                binding.inputView.setHintTextColor(context.getColor(R.color.transparent))
            }
        }

    /**
     * The stored value keeps the raw string produced by formatTimeWithLeadingZero, while the text
     * shown is re-rendered through Timer in the user's configured display mode. Any value other
     * than StringValue clears the text.
     */
    override var value: FormFieldValue = FormFieldValue.EmptyValue
        set(value) {
            field = value

            when (value) {
                is FormFieldValue.StringValue -> {
                    val formats = UiUtils.getUserData(context).settings.dateFormats
                    val timer = Timer(value.data)
                    timer.setDisplayMode(DateTimeUtil.getTimeDisplayMode(formats))
                    binding.inputView.setText(timer.toString(), TextView.BufferType.EDITABLE)
                }
                else -> {
                    binding.inputView.text.clear()
                }
            }
        }

    var enableInput: Boolean
        get() = enableInputDelegate.getValue(this, delegateProperties[4])
        set(value) {
            enableInputDelegate.setValue(this, delegateProperties[4], value)
        }

    override var isMandatory: Boolean
        get() = mandatoryDelegate.getValue(this, delegateProperties[2])
        set(mandatory) {
            mandatoryDelegate.setValue(this, delegateProperties[2], mandatory)
        }

    override fun isValid() = isMandatory && !value.hasValue()

    /**
     * Undoes showError: hides the warning and restores the normal background and text color.
     */
    override fun reset() {
        binding.warningLabelView.visibility = View.GONE
        binding.inputView.background = ContextCompat.getDrawable(context, R.drawable.bg_custom_field_input)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.text_color))
    }

    override var isBold: Boolean
        get() = boldDelegate.getValue(this, delegateProperties[3])
        set(bold) {
            boldDelegate.setValue(this, delegateProperties[3], bold)
        }

    /**
     * The value is saved alongside the superclass state, so it must be a Parcelable that bundleOf
     * accepts.
     */
    override fun onSaveInstanceState(): Bundle {
        return bundleOf(
            "view_state" to super.onSaveInstanceState(),
            "customfield_value" to value
        )
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // The value is restored before the superclass state. A Bundle without the value key
            // makes this non-null cast throw.
            value = state.getParcelable<Parcelable>("customfield_value") as FormFieldValue
            super.onRestoreInstanceState(state.getParcelable("view_state"))
        } else {
            // State that is not a Bundle was not written by onSaveInstanceState above, so it goes
            // straight to the superclass.
            super.onRestoreInstanceState(state)
        }
    }

    override fun showError(error: String?) {
        // When error is null, the message falls back to custom_field_error formatted with the
        // current label.
        binding.warningLabelView.label = error ?: resources.getString(R.string.custom_field_error, label)
        binding.warningLabelView.visibility = View.VISIBLE
        binding.inputView.background = ContextCompat.getDrawable(context, R.drawable.bg_custom_field_error)
        binding.inputView.setTextColor(ContextCompat.getColor(context, R.color.error_text))
    }

    /**
     * Indices follow the attribute order of R.styleable.TimeCustomFieldView: 0 label, 1
     * isMandatory, 2 showHint. Each default is the property's current value.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeCustomFieldView)

        label = typedArray.getString(0)
        showHint = typedArray.getBoolean(2, showHint)
        isMandatory = typedArray.getBoolean(1, isMandatory)

        typedArray.recycle()
    }

    /**
     * Seconds are ignored. Setting value updates the display, and reset then clears any error
     * shown earlier.
     */
    private val timePickerCallback =
        TimePickerDialog.OnTimeSetListener { timePickerDialog, hour, minute, second ->
            val value = DateTimeUtil.formatTimeWithLeadingZero(hour, minute)
            this.value = FormFieldValue.StringValue(value)
            reset()
        }

    /**
     * Array order sets the indices used by every delegated accessor above, and all instances share
     * it.
     */
    companion object {
        // Property references handed to the field delegates
        private val delegateProperties = arrayOf(
            TimeFormFieldView::fieldId,
            TimeFormFieldView::label,
            TimeFormFieldView::isMandatory,
            TimeFormFieldView::isBold,
            TimeFormFieldView::enableInput
        )
    }
}
