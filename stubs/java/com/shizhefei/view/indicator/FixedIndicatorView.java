// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), not served by any registry: only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/** Tabs side by side; they share the width equally (or wrap their content inside a ScrollIndicatorView). */
public class FixedIndicatorView extends LinearLayout implements Indicator {
    private final boolean equalWidth;
    private int current = -1;
    private OnItemSelectedListener listener;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    FixedIndicatorView(Context context, AttributeSet attrs, boolean equalWidth) {
        super(context, attrs);
        this.equalWidth = equalWidth;
        setOrientation(HORIZONTAL);
    }

    @Override public void setTabs(List<View> tabs) {
        removeAllViews();
        current = -1;
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            if (tab.getParent() instanceof ViewGroup) ((ViewGroup) tab.getParent()).removeView(tab);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (listener != null) listener.onItemSelected(index, current); // the pager then selects it
                else setCurrentItem(index);
            });
            addView(tab, equalWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override public void setCurrentItem(int item) {
        current = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item); // ViewGroup passes it on to the tab's children
        }
    }

    @Override public int getCurrentItem() {
        return current;
    }

    @Override public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
