/*
 * Shows completed custom-field answers as a padded vertical list of FieldResponseView rows with
 * 8dp gaps between them. setResponses replaces the whole list on each call. It works out once
 * whether any option in any answer has a non-zero cost, so that every row either shows a cost
 * column or none does.
 */
package com.dalteza.fusionapplication.customview.customfields.spaces

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Space
import androidx.core.content.ContextCompat
import app.ui.fields.FieldResponseView
import com.aberdeenstandard.bcnfira.R
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.utility.UiUtils

class CustomFieldResponseContainer(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        val space16 = UiUtils.dpToPx(16f, this.context).toInt()
        setPadding(space16, space16, space16, space16)
        setBackgroundColor(ContextCompat.getColor(this.context,R.color.progress_bar_bg))
    }

    fun setResponses(responses: List<CompletedCustomField>) {
        removeAllViews()

        // An answer with null options counts as having no cost; one non-zero option cost anywhere
        // makes the flag true for every row.
        val hasAnyCost = responses.any { it.options?.any { option -> option.cost != 0f } == true }

        responses.forEachIndexed { index, data ->
            val fieldResponseView = FieldResponseView(context)
            fieldResponseView.populate(data.definition.name, data.value, data.options, hasAnyCost)
            addView(fieldResponseView)
            // A spacer goes only between rows: three answers give two spacers and five child views
            // in all.
            if(index < responses.size - 1) {
                val space = Space(context)
                // The Space is added before its layoutParams are read, because LinearLayout gives
                // it default params when it is added; before that they are null.
                addView(space)
                val layoutParams = space.layoutParams
                layoutParams.height = UiUtils.dpToPx(8f, context).toInt()
                space.layoutParams = layoutParams
            }
        }
    }
}
