// Stand-in for the page_grid_view module (com.custom.view.page_grid_view, no published artifact), not served by any registry: only the members this app calls.
package com.custom.view.page_grid_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** One dot per page (none for a single page); the current page's dot is orange, the others grey. */
public class MyPageIndicator extends LinearLayout {
    public MyPageIndicator(Context context) {
        this(context, null);
    }

    public MyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setPageCount(int pages) {
        if (pages == getChildCount() || pages < 2 && getChildCount() == 0) return;
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; pages > 1 && i < pages; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(new View(getContext()), lp);
        }
        setCurrentPage(0);
    }

    public void setCurrentPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == page ? Color.parseColor("#FF6600") : Color.parseColor("#CCCCCC"));
            getChildAt(i).setBackground(dot);
            getChildAt(i).setSelected(i == page);
        }
    }
}
