// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), not served by any registry: only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.List;

/** Horizontally scrollable tabs that keep the selected tab in view. */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final FixedIndicatorView strip;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new FixedIndicatorView(context, null, false);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override public void setTabs(List<View> tabs) {
        strip.setTabs(tabs);
    }

    @Override public void setCurrentItem(final int item) {
        strip.setCurrentItem(item);
        post(() -> {
            View tab = strip.getChildAt(item);
            if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        });
    }

    @Override public int getCurrentItem() {
        return strip.getCurrentItem();
    }

    @Override public void setOnItemSelectListener(OnItemSelectedListener listener) {
        strip.setOnItemSelectListener(listener);
    }
}
