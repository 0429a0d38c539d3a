/*
 * A list row that shows one text, which also serves as its id. The text on screen can be changed
 * after binding.
 */
package com.dalteza.fusionapplication.customview

import android.view.View
import android.widget.TextView
import app.format.bindText
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.databinding.RowTextBinding
import ui.adapter.ViewBindingItem

data class TextItem(private val text: String?) : ViewBindingItem<RowTextBinding>() {
    /**
     * A null text falls back to a fixed id, so two items built with null share the same id.
     */
    private var currentText = text ?: "text"
    override val layoutRes = R.layout.row_text
    /**
     * Holds the last bound view; before any bind, updateText does nothing.
     */
    private var textView: TextView? = null

    override val itemId get() = currentText

    override fun bind(viewBinding: RowTextBinding, position: Int) {
        textView = viewBinding.textView
        viewBinding.textView.bindText(text)
    }

    override fun createBinding(view: View) = RowTextBinding.bind(view)

    /**
     * Changes only the view on screen; the item's id and text stay the same, so the next bind
     * shows the original text again.
     */
    fun updateText(newText: String) {
        textView?.text = newText
    }

}
