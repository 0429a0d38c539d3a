/*
 * Draws a horizontal divider under rows of a RecyclerView, using a list of items kept in parallel
 * with the adapter to skip rows near section boundaries. getItemOffsets reserves the divider's
 * intrinsic height below each qualifying row, and onDraw paints the drawable into that space. Both
 * methods decide through shouldDrawDivider, so the reserved space and the drawing stay in step.
 * The items list is indexed by layout position, so it must match the adapter's contents and order.
 */
package app.ordering.ui

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ordering.items.GroupBreakItem
import app.ordering.items.GroupHeaderItem
import app.ui.adapters.SectionHeaderItem
import app.ui.adapters.VendorMenuDetailsItem
import ui.adapter.ViewBindingItem

class DividerDecoration(
        private val items: List<ViewBindingItem<*>>,
        private val divider: Drawable,
        private val insetStart: Int = 0,
        private val insetEnd: Int = 0
): RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            return
        }
        if (shouldDrawDivider(view, state)) {
            outRect.bottom = divider.intrinsicHeight
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val start = insetStart
        val end = parent.width - insetEnd

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (shouldDrawDivider(child, state)) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                val top = child.bottom + params.bottomMargin
                val bottom = top + divider.intrinsicHeight
                divider.setBounds(start, top, end, bottom)
                divider.draw(canvas)
            }
        }
    }

    /**
     * The first test stops the last row from getting a divider, and it also keeps position + 1
     * within range. For example, with 5 items, position 3 may get a divider but position 4 never
     * does. The limit comes from state.itemCount, so items must hold at least that many entries.
     */
    private fun shouldDrawDivider(view: View, state: RecyclerView.State): Boolean {
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // Only draw below an item that is not the last one and not a header, and whose next item does not start a new section
        return position < state.itemCount - 1
                && !(items[position] is VendorMenuDetailsItem)
                && !(items[position] is SectionHeaderItem)
                && !(items[position + 1] is SectionHeaderItem)
                && !(items[position + 1] is GroupHeaderItem)
                && !(items[position + 1] is GroupBreakItem)
    }
}
