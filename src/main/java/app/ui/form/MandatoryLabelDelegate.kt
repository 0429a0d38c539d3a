/*
 * Property delegate that marks a label as mandatory by adding an asterisk coloured with
 * R.color.error_text. Setting the flag to false removes a trailing asterisk again.
 */
package app.ui.form

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.format.colorString
import app.format.concatSpannables
import app.format.copyString
import com.aberdeenstandard.bcnfira.R
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class MandatoryLabelDelegate(
        private val labelView: TextView
): ReadWriteProperty<View, Boolean> {

    private var mandatory = false

    override fun getValue(thisRef: View, property: KProperty<*>): Boolean {
        return mandatory
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: Boolean) {
        return applyMandatory(thisRef, property, value)
    }

    fun applyMandatory(thisRef: View, property: KProperty<*>, value: Boolean) {
        mandatory = value
        if (value) {
            // Replace any existing asterisk with a coloured one
            val trimmedLabel = copyString(labelView.text.toString().removeSuffix("*"))
            // The colour is resolved from the owning view's context, so it follows that view's
            // theme and configuration.
            val colorFormattedLabel = colorString("*", ContextCompat.getColor(thisRef.context, R.color.error_text))
            labelView.text = concatSpannables(trimmedLabel, colorFormattedLabel)
        } else {
            // Turning mandatory off strips an existing asterisk. The remaining text is
            // re-set through copyString.
            labelView.text = copyString(labelView.text.toString().removeSuffix("*"))
        }
    }
}
