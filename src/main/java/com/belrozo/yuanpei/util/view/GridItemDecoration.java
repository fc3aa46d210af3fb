/*
 * Reserves a column gap and a bottom strip around each RecyclerView cell in getItemOffsets, then
 * paints the divider drawable into those gaps in onDraw. Both methods take the column from the
 * adapter position modulo the span count.
 */
package com.belrozo.yuanpei.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid dividers: a line below every cell and between the columns.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int width;
    private final int height;

    public GridItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        // A drawable with no intrinsic size, which reports -1 as a plain color drawable does,
        // still gets a 1-pixel line.
        width = Math.max(divider.getIntrinsicWidth(), 1);
        height = Math.max(divider.getIntrinsicHeight(), 1);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Layout managers other than GridLayoutManager are treated as two columns.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        // A view without an adapter position, reported as -1, counts as column 0. Example with
        // width 3 and 3 spans: columns 0, 1 and 2 get left/right offsets 0/2, 1/1 and 2/0. Each
        // cell gives up 2 pixels, and a right offset plus the next column's left offset make 3.
        int column = Math.max(parent.getChildAdapterPosition(view), 0) % spans;
        // split the column gaps so every cell keeps the same width
        outRect.set(column * width / spans, 0, width - (column + 1) * width / spans, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getBottom();
            int right = child.getRight();
            // In any column but the last, the bottom line runs on across the gap to the right, and
            // a vertical line fills that gap down to the bottom line's lower edge, so the lines
            // meet.
            boolean lastColumn = Math.max(parent.getChildAdapterPosition(child), 0) % spans == spans - 1;
            divider.setBounds(child.getLeft(), bottom, lastColumn ? right : right + width, bottom + height);
            divider.draw(c);
            if (!lastColumn) {
                divider.setBounds(right, child.getTop(), right + width, bottom + height);
                divider.draw(c);
            }
        }
    }
}
