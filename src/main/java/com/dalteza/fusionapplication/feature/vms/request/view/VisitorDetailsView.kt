package com.dalteza.fusionapplication.feature.vms.request.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.aberdeenstandard.bcnfira.R

/** The visitors of an invitation: one name / e-mail / company group of fields per visitor. */
class VisitorDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** One visitor as the invitation request sends it. */
    data class VisitorEntry(val name: String, val email: String, val companyName: String)

    private val rows = mutableListOf<List<EditText>>()

    init {
        orientation = VERTICAL
    }

    val visitorCount: Int get() = rows.size

    fun addVisitor() {
        val fields = listOf(R.string.vms_visitor_name, R.string.vms_visitor_email, R.string.vms_visitor_company)
            .map { hint -> EditText(context).apply { setHint(hint) } }
        fields.forEach { addView(it) }
        rows.add(fields)
    }

    /** The visitors whose name is filled in. */
    fun getVisitors(): List<VisitorEntry> = rows
        .map { VisitorEntry(it[0].text.toString().trim(), it[1].text.toString().trim(), it[2].text.toString().trim()) }
        .filter { it.name.isNotEmpty() }
}
