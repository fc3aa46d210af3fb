// Stand-in for ViewPagerIndicator (com.shizhefei:ViewPagerIndicator), not served by any registry: only the members this app calls.
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Binds an Indicator to a ViewPager: a tapped tab selects its page, a page change selects its tab. */
public class IndicatorViewPager {
    private static int generation;
    private final Indicator indicator;
    private final ViewPager viewPager;
    private final List<View> tabs = new ArrayList<>();
    private OnIndicatorPageChangeListener listener;

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener((select, pre) -> viewPager.setCurrentItem(select, false));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                int pre = indicator.getCurrentItem();
                indicator.setCurrentItem(position);
                if (listener != null) listener.onIndicatorPageChange(pre, position);
            }
        });
    }

    public void setAdapter(IndicatorPagerAdapter adapter) {
        List<View> old = new ArrayList<>(tabs);
        tabs.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.add(adapter.getViewForTab(i, i < old.size() ? old.get(i) : null, (ViewGroup) indicator));
        }
        indicator.setTabs(tabs);
        if (adapter instanceof IndicatorFragmentPagerAdapter && viewPager.getAdapter() != null) {
            // a replaced adapter gets fresh fragment tags, so the old pages' fragments are not reused
            ((IndicatorFragmentPagerAdapter) adapter).idBase = (long) ++generation << 32;
        }
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        indicator.setCurrentItem(viewPager.getAdapter() == null ? item : viewPager.getCurrentItem());
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.listener = listener;
    }

    public abstract static class IndicatorPagerAdapter {
        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract PagerAdapter getPagerAdapter();
    }

    public abstract static class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {
        long idBase;
        private final FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fm) {
            pagerAdapter = new FragmentPagerAdapter(fm) {
                @Override public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override public long getItemId(int position) {
                    return idBase + position;
                }
            };
        }

        public abstract Fragment getFragmentForPage(int position);

        @Override public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }

        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
