package com.dalteza.fusionapplication.customview.customfields

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import app.ui.form.FormField
import com.dalteza.fusionapplication.customview.formfields.EmailFormFieldView
import com.dalteza.fusionapplication.customview.formfields.FormFieldValue
import com.dalteza.fusionapplication.customview.formfields.MultiLineTextFormFieldView
import com.dalteza.fusionapplication.customview.formfields.QuantityPriceOption
import com.dalteza.fusionapplication.customview.formfields.SelectionFormFieldView
import com.dalteza.fusionapplication.customview.formfields.TimeFormFieldView
import com.dalteza.fusionapplication.data.model.response.customfields.CustomField
import com.dalteza.fusionapplication.data.model.response.customfields.CustomFieldSettings
import com.dalteza.fusionapplication.data.model.response.customfields.CustomFieldType

/**
 * The form for the custom (capture) fields of a space, event or offer: one field view per
 * CustomField, in the given order. getData() maps each field id to the value entered. The field
 * views' isValid() answers true for a field that still needs input, so validation looks for the
 * first such field.
 */
class CustomFieldsContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The result of validateCustomFields(): the first field that needs input, if any. */
    class Validation(val invalidField: View?) {
        fun isValid() = invalidField == null
    }

    private val fields = LinkedHashMap<String, View>()

    init {
        orientation = VERTICAL
    }

    fun setCustomFields(fragmentManager: FragmentManager, customFields: List<CustomField>?) {
        removeAllViews()
        fields.clear()
        customFields.orEmpty().forEach { field ->
            val view = createField(fragmentManager, field)
            fields[field.id] = view
            addView(view)
        }
    }

    fun setFields(fragmentManager: FragmentManager, customFields: List<CustomField>?) =
        setCustomFields(fragmentManager, customFields)

    private fun createField(fragmentManager: FragmentManager, field: CustomField): View =
        when (field.type) {
            CustomFieldType.SELECT, CustomFieldType.RADIO, CustomFieldType.CHECKBOX ->
                SelectionFormFieldView(context).apply {
                    this.fragmentManager = fragmentManager
                    hideQuantityAndPriceControls = true
                    setOptions(field.attributes.options.orEmpty().map { QuantityPriceOption(it.name) })
                }
            CustomFieldType.TIME, CustomFieldType.DATE, CustomFieldType.DATE_TIME ->
                TimeFormFieldView(context, fragmentManager)
            CustomFieldType.EMAIL -> EmailFormFieldView(context)
            else -> MultiLineTextFormFieldView(context)
        }.also {
            (it as? FormField)?.apply {
                fieldId = field.id
                label = field.label
                // Gson leaves settings null when the field has none.
                isMandatory = (field.attributes.settings as CustomFieldSettings?)?.required == true
            }
        }

    private fun valueOf(view: View): FormFieldValue? = (view as? FormField)?.value

    /** The entered values by field id; fields left empty are not included. */
    fun getData(): HashMap<String, FormFieldValue> {
        val data = HashMap<String, FormFieldValue>()
        fields.forEach { (id, view) -> valueOf(view)?.takeIf { it.hasValue() }?.let { data[id] = it } }
        return data
    }

    fun validateCustomFields(): Validation {
        val invalid = fields.values.firstOrNull { (it as? FormField)?.isValid() == true }
        (invalid as? FormField)?.showError()
        return Validation(invalid)
    }

    fun validateFields(): Pair<Boolean, View> {
        val invalid = validateCustomFields().invalidField
        return Pair(invalid == null, invalid ?: this)
    }

    /** Runs the action once every field has what it needs. */
    fun validateAndRun(fragmentManager: FragmentManager, action: Runnable) {
        if (validateCustomFields().isValid()) processFields(fragmentManager, action)
    }

    /** Nothing is held back before submitting (no field uploads here), so the action runs now. */
    fun processFields(fragmentManager: FragmentManager, action: Runnable) {
        action.run()
    }
}
