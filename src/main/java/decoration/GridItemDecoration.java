/*
 * Draws grid lines around RecyclerView tiles: getItemOffsets reserves borderWidth of space on each
 * side that will carry a line, and onDraw paints filled rectangles into that space under each
 * child. Which tiles get a top or left line depends only on the two position sets the caller
 * passes in; the decoration does not work them out itself.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Set;

/**
 * Grid lines between the menu tiles: every tile gets a right and a bottom line, the tiles of the
 * first row a top line and the tiles that start a row a left line, so the grid is closed.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int borderWidth;
    private final Set<Integer> firstRowPositions;
    private final Set<Integer> firstColumnPositions;
    private final Paint paint = new Paint();

    public GridItemDecoration(Context context, int spanCount, int borderWidth, int borderColor,
                              Set<Integer> firstRowPositions, Set<Integer> firstColumnPositions) {
        this.borderWidth = borderWidth;
        this.firstRowPositions = firstRowPositions;
        this.firstColumnPositions = firstColumnPositions;
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The order is left, top, right, bottom: with borderWidth 2, a tile in both sets gets
        // 2,2,2,2 and any other tile gets 0,0,2,2.
        outRect.set(firstColumnPositions.contains(position) ? borderWidth : 0,
                firstRowPositions.contains(position) ? borderWidth : 0, borderWidth, borderWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int left = child.getLeft(), top = child.getTop(), right = child.getRight(), bottom = child.getBottom();
            // The right line runs from top - borderWidth to bottom + borderWidth, so it closes the
            // corners where it meets the bottom lines of the rows above and below.
            canvas.drawRect(right, top - borderWidth, right + borderWidth, bottom + borderWidth, paint);
            canvas.drawRect(left - borderWidth, bottom, right + borderWidth, bottom + borderWidth, paint);
            if (firstRowPositions.contains(position)) {
                canvas.drawRect(left - borderWidth, top - borderWidth, right + borderWidth, top, paint);
            }
            if (firstColumnPositions.contains(position)) {
                // This left line fills the left offset that getItemOffsets reserves only for
                // first-column tiles.
                canvas.drawRect(left - borderWidth, top - borderWidth, left, bottom + borderWidth, paint);
            }
        }
    }
}
