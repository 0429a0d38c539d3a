/*
 * Draws horizontal dividers under rows of the product options list. It decides which rows get one
 * from the same item list the adapter shows. getItemOffsets reserves a strip below each qualifying
 * row, and onDraw paints into that strip. Both go through shouldDrawDivider, so the reserved space
 * and the painted dividers always agree. Each strip is an inset divider, with padding drawables
 * filling the gaps at the start and end.
 */
package com.dalteza.fusionapplication.feature.ordering.productoptions

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.SectionHeaderItem
import listitems.FooterItem
import listitems.SpacerItem
import ui.adapter.ViewBindingItem

class ProductOptionsDividerDecoration(
    private val items: List<ViewBindingItem<*>>,
    private val paddingDrawable: Drawable,
    private val dividerDrawable: Drawable,
    private val startInset: Int,
    private val endInset: Int
) : RecyclerView.ItemDecoration() {

    // Dividers only go between regular rows, not next to headers, spacers or footers
    private fun shouldDrawDivider(view: View, state: RecyclerView.State): Boolean {
        val parent = view.layoutParams as RecyclerView.LayoutParams
        // This is the row's adapter position. When the layout does not know it, it is NO_POSITION,
        // and the first check below returns false.
        val position = parent.viewAdapterPosition
        // The position checks must hold before items[position] and items[position + 1] are read,
        // because && stops at the first false.
        return position != RecyclerView.NO_POSITION
                && position < state.itemCount - 1
                && items[position] !is SectionHeaderItem
                && items[position + 1] !is SectionHeaderItem
                && items[position + 1] !is SpacerItem
                && items[position + 1] !is FooterItem
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            return
        }

        if (shouldDrawDivider(view, state)) {
            // The reserved height equals what onDraw paints, so the divider fills the gap exactly
            // and never overlaps the next row.
            outRect.bottom = dividerDrawable.intrinsicHeight
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // For example, with a 1080 px wide list and 42 px insets, padding covers 0–42, the divider
        // 42–1038, and padding again 1038–1080.
        val left = startInset
        val right = parent.width - endInset
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)

            if (shouldDrawDivider(child, state)) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The strip starts below the child's bottom margin, which puts it inside the
                // offset that getItemOffsets added.
                val top = child.bottom + params.bottomMargin
                val bottom = top + dividerDrawable.intrinsicHeight

                paddingDrawable.setBounds(0, top, startInset, bottom)
                paddingDrawable.draw(canvas)
                dividerDrawable.setBounds(left, top, right, bottom)
                dividerDrawable.draw(canvas)
                paddingDrawable.setBounds(right, top, parent.width, bottom)
                paddingDrawable.draw(canvas)
            }
        }
    }
}
