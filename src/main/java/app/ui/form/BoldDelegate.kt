/*
 * Backs a Boolean property of a view: setting it changes the label's weight, and reading it
 * returns the last value set.
 */
package app.ui.form

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Shows a form field's label in bold or in its normal weight.
 */
class BoldDelegate(private val label: TextView) : ReadWriteProperty<View, Boolean> {

    private var bold = false

    override fun getValue(thisRef: View, property: KProperty<*>): Boolean = bold

    override fun setValue(thisRef: View, property: KProperty<*>, value: Boolean) {
        bold = value
        // Typeface.create keeps the label's current font family and changes only its style.
        label.setTypeface(Typeface.create(label.typeface, if (value) Typeface.BOLD else Typeface.NORMAL))
    }
}
