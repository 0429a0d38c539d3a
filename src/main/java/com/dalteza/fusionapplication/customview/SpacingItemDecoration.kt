/*
 * Adds gaps between the items of a linear list, along whichever axis it scrolls. Each item gets
 * one gap before it on that axis, and the last item also gets one after, so n items get n + 1
 * gaps. includeEdge adds the same gap on both sides across the axis.
 */
package com.dalteza.fusionapplication.customview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aberdeenstandard.bcnfira.R

class SpacingItemDecoration @JvmOverloads constructor(
    private val spacing: Int = 0,
    private val includeEdge: Boolean = false,
    private val includeEmpty: Boolean = false
) : RecyclerView.ItemDecoration() {
    /**
     * Passes spacing 0, which getItemOffsets replaces with the list_space dimension.
     */
    constructor(includeEdge: Boolean) : this(0, includeEdge, false)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val finalSpacing = if (spacing == 0) {
            view.resources.getDimension(R.dimen.list_space).toInt()
        } else spacing
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no offsets unless
        // includeEmpty is set.
        if (position == RecyclerView.NO_POSITION && !includeEmpty) {
            return
        }
        // A layout manager that isn't a LinearLayoutManager fails this cast.
        val orientation = (parent.layoutManager as LinearLayoutManager).orientation
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                outRect.left = finalSpacing
                // The last item also gets spacing after it
                if (position == state.itemCount - 1) outRect.right = outRect.left
                if (includeEdge) {
                    outRect.top = finalSpacing
                    outRect.bottom = finalSpacing
                }
            }
            RecyclerView.VERTICAL -> {
                outRect.top = finalSpacing
                if (position == state.itemCount - 1) outRect.bottom = outRect.top
                if (includeEdge) {
                    outRect.left = finalSpacing
                    outRect.right = finalSpacing
                }
            }
        }
    }


}
