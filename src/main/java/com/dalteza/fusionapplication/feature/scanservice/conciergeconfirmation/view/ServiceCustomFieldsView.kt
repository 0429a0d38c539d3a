package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.data.model.response.customfields.CustomFieldType

/**
 * The custom fields a scanned service request was made with, one "label: answer" line each. An
 * uploaded photo is not listed: its first file goes to avatarFunc (the customer's picture).
 */
class ServiceCustomFieldsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun showCustomFields(fields: List<CompletedCustomField?>, avatarFunc: (String) -> Unit) {
        removeAllViews()
        fields.filterNotNull().forEach { field ->
            if (field.definition.type == CustomFieldType.UPLOAD) {
                field.files.firstOrNull()?.let { avatarFunc(it.url) }
                return@forEach
            }
            val answer = field.options?.takeIf { it.isNotEmpty() }
                ?.joinToString { if (it.quantity > 1) "${it.name} x${it.quantity}" else it.name }
                ?: field.value.orEmpty()
            addView(TextView(context).apply { text = "${field.definition.label}: $answer" })
        }
    }
}
