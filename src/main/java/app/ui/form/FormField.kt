/*
 * Contract shared by form inputs: a value, an id, mandatory and bold flags, a label, validation,
 * reset and error display.
 */
package app.ui.form

import com.dalteza.fusionapplication.customview.formfields.FormFieldValue

interface FormField {
    fun isValid(): Boolean
    var value: FormFieldValue
    var fieldId: String?
    fun reset()
    var isMandatory: Boolean
    var isBold: Boolean
    var label: CharSequence?
    fun showError(error: String? = null)
}
