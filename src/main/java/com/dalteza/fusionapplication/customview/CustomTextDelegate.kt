package com.dalteza.fusionapplication.customview

import android.view.View
import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A text property shown in a TextView, which is hidden while the text is empty.
 */
class CustomTextDelegate(private val view: TextView) : ReadWriteProperty<View, CharSequence?> {

    override fun getValue(thisRef: View, property: KProperty<*>): CharSequence? = view.text

    override fun setValue(thisRef: View, property: KProperty<*>, value: CharSequence?) {
        view.text = value
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
