/*
 * Reserves a strip after each item through getItemOffsets and paints the divider drawable into
 * that strip in onDraw, so both must use the same size. The strip sits under each item when
 * orientation is LinearLayoutManager.VERTICAL and to its right for any other value, and the last
 * item gets one too.
 */
package com.belrozo.yuanpei.util.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider after every row (VERTICAL) or column (HORIZONTAL) of a linear list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;
    private final int size;

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this.orientation = orientation;
        divider = ContextCompat.getDrawable(context, drawableRes);
        // Takes the drawable's intrinsic height for vertical lists and its width otherwise. A size
        // of 0 or -1, which is what a plain colour drawable reports, falls back to 1px.
        int s = orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        size = s > 0 ? s : 1;
    }

    public DividerItemDecoration(Context context, int orientation, int dividerHeightPx, int colorRes) {
        this.orientation = orientation;
        divider = new ColorDrawable(ContextCompat.getColor(context, colorRes));
        // The given pixel height is used as is, with no 1px floor.
        size = dividerHeightPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the child's bottom margin and adds the child's translation, so the
                // divider follows rows while they animate.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                // Spans the list's width inside its left and right padding; the horizontal branch
                // does the same with the top and bottom padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
