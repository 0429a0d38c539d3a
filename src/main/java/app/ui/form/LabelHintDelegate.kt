/*
 * Property delegate for a field label. Each write stores the text, shows it in labelView and sets
 * the optional EditText's hint from a string resource.
 */
package app.ui.form

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class LabelHintDelegate(
        private val labelView: TextView,
        private val hintView: EditText?,
        private val hintResId: Int
): ReadWriteProperty<View, CharSequence?>  {

    private var text: CharSequence? = null

    override fun getValue(thisRef: View, property: KProperty<*>): CharSequence? {
        return text
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: CharSequence?) {
        text = value
        labelView.text = value
        // The label is the format argument of hintResId. When hintView is null, only the label is
        // updated. A null label is passed to the format as is.
        hintView?.hint = thisRef.resources.getString(hintResId, value)
    }
}
