// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), not served by any registry: only the members this app calls.
package com.shizhefei.view.indicator;

import android.view.View;

import java.util.List;

/** A row of tab views of which one is selected. */
public interface Indicator {
    interface OnItemSelectedListener {
        void onItemSelected(int select, int preSelect);
    }

    void setTabs(List<View> tabs);

    void setCurrentItem(int item);

    int getCurrentItem();

    void setOnItemSelectListener(OnItemSelectedListener listener);
}
