package app.ui.form

import com.dalteza.fusionapplication.customview.formfields.FormFieldValue

/**
 * Common contract for form inputs. showError takes an optional message, null by default.
 */
interface FormField {
    val isValid: Boolean
    var value: FormFieldValue
    var fieldId: String
    fun reset()
    fun setMandatory(mandatory: Boolean)
    fun setBold(bold: Boolean)
    fun setLabel(label: CharSequence)
    fun showError(error: String? = null)
}
