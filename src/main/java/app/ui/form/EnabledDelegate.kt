/*
 * Property delegate that stores an enabled flag, starting as true, and copies each write onto the
 * wrapped view's isEnabled.
 */
package app.ui.form

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class EnabledDelegate(private val view: View) : ReadWriteProperty<View, Boolean>  {

    private var enabled = true

    override fun getValue(thisRef: View, property: KProperty<*>): Boolean {
        return enabled
    }

    override fun setValue(thisRef: View, property: KProperty<*>, value: Boolean) {
        return applyEnabled(thisRef, property, value)
    }

    /**
     * The write goes to the view given at construction, not to thisRef. The initial true is not
     * pushed to the view until the first assignment.
     */
    fun applyEnabled(thisRef: View, property: KProperty<*>, value: Boolean) {
        enabled = value
        if (enabled) {
            view.isEnabled = true
        } else {
            view.isEnabled = false
        }
    }
}
