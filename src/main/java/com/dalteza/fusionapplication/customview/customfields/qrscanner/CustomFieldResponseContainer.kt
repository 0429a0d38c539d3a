/*
 * Lays out completed custom-field answers in a vertical list, one CompletedFieldsView per answer.
 * Date, time and date-time values are reformatted from their fixed stored patterns into the date
 * formats in the app settings. Other types are shown as stored. A download click on a field's file
 * is passed to the optional UrlCallback.
 */
package com.dalteza.fusionapplication.customview.customfields.qrscanner

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dalteza.fusionapplication.data.model.response.DateFormats
import com.dalteza.fusionapplication.data.model.response.customfields.CompletedCustomField
import com.dalteza.fusionapplication.data.model.response.customfields.CustomFieldType
import com.dalteza.fusionapplication.utility.DateTimeUtil
import com.dalteza.fusionapplication.utility.UiUtils
import customfields.ui.CompletedFieldsView
import customfields.ui.UrlCallback
import java.util.Locale

class CustomFieldResponseContainer(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * The settings are read lazily on first use, so they are only looked up when a date, time or
     * date-time field appears.
     */
    private val dateFormats: DateFormats by lazy {
        UiUtils.settings(this.context).appSettings.dateFormats
    }

    init {
        orientation = VERTICAL
    }

    /**
     * Views are only appended and never removed, so calling this twice shows each answer twice.
     */
    fun addFields(responses:  List<CompletedCustomField>, callback: UrlCallback?) {
        responses.forEach { data ->
            val view = CompletedFieldsView(context)
            val value = when (data.definition.type) {
                CustomFieldType.DATE -> {
                    // Stored dates are parsed as yyyy-MM-dd in the US locale, so parsing does not
                    // depend on the device locale. The output uses the settings pattern in the
                    // device locale; a null value is passed on as an empty string.
                    DateTimeUtil.convertDate(
                        data.value ?: "",
                        "yyyy-MM-dd",
                        Locale.US,
                        DateTimeUtil.datePattern(dateFormats),
                        Locale.getDefault()
                    )
                }
                CustomFieldType.TIME -> {
                    // Time values go through DateTimeUtil.formatTime with the settings formats,
                    // not through convertDate.
                    DateTimeUtil.formatTime(data.value ?: "", dateFormats)
                }
                CustomFieldType.DATE_TIME -> {
                    // Date-time values use the same approach as dates, with minutes added to the
                    // stored pattern.
                    DateTimeUtil.convertDate(
                        data.value ?: "",
                        "yyyy-MM-dd HH:mm",
                        Locale.US,
                        DateTimeUtil.dateTimePattern(dateFormats),
                        Locale.getDefault()
                    )
                }
                else -> data.value ?: ""
            }
            view.bindFields(
                name = data.definition.name,
                value = value,
                options = data.options,
                files = data.files,
                onDownloadClick = {
                    callback?.onUrlSelected(it)
                }
            )
            addView(view)
        }
    }

}
