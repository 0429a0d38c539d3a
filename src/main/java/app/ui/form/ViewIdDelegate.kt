/*
 * Property delegate that keeps a string id and sets the wrapped view's integer id to that string's
 * hashCode, or 0 when the string is null.
 */
package app.ui.form

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ViewIdDelegate(private val view: View) : ReadWriteProperty<View, String?> {

    private var text: String? = null

    override fun getValue(thisRef: View, property: KProperty<*>): String? {
        return text
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: String?) {
        text = value
        // Equal strings always give the same view id. Different strings can collide, because only
        // the hash is used.
        view.id = text?.hashCode() ?: 0
    }
}
