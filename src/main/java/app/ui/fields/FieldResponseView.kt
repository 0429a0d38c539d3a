package app.ui.fields

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dalteza.fusionapplication.customview.customfields.qrscanner.CustomFieldListResponseView
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedFieldOption

/**
 * One answered custom field of a booking: its name in bold, the answer text (when there is one)
 * and a row per chosen option with its count and, when any option costs something, its cost.
 */
class FieldResponseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun populate(name: String?, value: String?, options: List<CompletedFieldOption>?, hasAnyCost: Boolean) {
        removeAllViews()
        addView(TextView(context).apply {
            text = name
            setTypeface(typeface, Typeface.BOLD)
        })
        if (!value.isNullOrBlank()) {
            addView(TextView(context).apply { text = value })
        }
        options?.forEach { option ->
            addView(CustomFieldListResponseView(context).apply { bind(option, hasAnyCost) })
        }
    }
}
