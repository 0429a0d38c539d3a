/*
 * On a selection callback, marks the SelectionFormFieldView as selected, applies the chosen option
 * index, then calls its reset.
 */
package com.dalteza.fusionapplication.customview.formfields

import com.dalteza.fusionapplication.common.SelectionListener

class SelectionChangeListener(val selectionView: SelectionFormFieldView): SelectionListener{

    override fun onSelection(value: Int) {
        selectionView.wasSelected = true
        selectionView.selectOption(value)
        selectionView.reset()
    }
}
