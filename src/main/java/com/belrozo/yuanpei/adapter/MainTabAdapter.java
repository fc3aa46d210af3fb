/*
 * Supplies a pager indicator with one tab view and one fragment per entry of the titles array.
 * Each tab reuses convertView when given, otherwise inflates a shared layout, then fills it with
 * an icon found by name and the matching title. Pages come from a fixed switch over positions 0 to
 * 2, so the titles array and the switch must stay in step.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.fragment.CartFragment;
import com.belrozo.yuanpei.fragment.HomeFragment;
import com.belrozo.yuanpei.fragment.UserFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class MainTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private Context context;
    private String[] titles;
    private LayoutInflater inflater;

    public MainTabAdapter(Context context, FragmentManager fm, String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The title count alone sets how many tabs and pages the indicator asks for.
        return titles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_main_table, container, false);
        }
        ImageView icon = convertView.findViewById(R.id.iv_item_main);
        TextView title = convertView.findViewById(R.id.tv_item_main);
        // The icon is resolved by name at run time, so position 1 needs a drawable named
        // main_select_menu_1. getIdentifier returns 0 when no such drawable exists, and
        // getDrawable then throws Resources.NotFoundException.
        String iconName = "main_select_menu_" + (position % titles.length);
        icon.setImageDrawable(context.getResources()
                .getDrawable(context.getResources().getIdentifier(iconName,"drawable",context.getPackageName())));
        title.setText(titles[position % titles.length]);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        BaseFragment f = null;
        // Positions 0, 1 and 2 give HomeFragment, CartFragment and UserFragment; any other
        // position returns null.
        switch (position) {
            case 0:
                f = new HomeFragment();
                break;
            case 1:
                f = new CartFragment();
                break;
            case  2:
                f = new UserFragment();
                break;
        }
        return f;
    }
}
