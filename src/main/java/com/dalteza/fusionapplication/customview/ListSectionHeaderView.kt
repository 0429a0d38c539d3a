package com.dalteza.fusionapplication.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.aberdeenstandard.bcnfira.R

/**
 * The heading of a list section, with an optional action (such as "Change") at its end.
 */
class ListSectionHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface HeaderAction {
        fun onAction()
    }

    private val titleView: TextView
    private val actionView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.core_ui_list_section_header, this, true)
        titleView = findViewById(R.id.section_header_title)
        actionView = findViewById(R.id.section_header_action)
    }

    /** The action shows only with both a text and a listener. */
    @JvmOverloads
    fun setHeader(title: String?, actionText: String? = null, actionListener: HeaderAction? = null) {
        titleView.text = title
        actionView.text = actionText
        actionView.visibility = if (actionText != null && actionListener != null) View.VISIBLE else View.GONE
        actionView.setOnClickListener { actionListener?.onAction() }
    }
}
