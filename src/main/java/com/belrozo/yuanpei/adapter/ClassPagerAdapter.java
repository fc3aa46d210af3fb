/*
 * Supplies the tabs and pages of an indicator view pager. Each tab shows one title, and each page
 * is a new HomeClassFragment whose arguments carry that page's index, title and id plus the shared
 * classId. titles sets the page count, so ids must hold at least as many entries.
 */
package com.belrozo.yuanpei.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.fragment.HomeClassFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * 查看类别商品的viewpager apdater
 */

public class ClassPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private Context context;
    private List<String> titles;
    private LayoutInflater inflater;
    private String classId;
    private List<String> ids;

    public ClassPagerAdapter(Context context, FragmentManager fm, List<String> titles,
                             List<String> ids, String classId) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.classId = classId;
        this.ids = ids;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        // Reuses a recycled tab view when one is given; otherwise it inflates without attaching
        // and leaves that to the container.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class_table, container, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_class);
        // The modulo keeps the index inside titles; with 3 titles, position 5 reads index 2.
        textView.setText(titles.get(position % titles.size()));
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        // Builds a fresh fragment on every call. Each value goes in as a String, so position 4 is
        // stored as "4".
        Fragment fragment = new HomeClassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("position", position + "");
        bundle.putString("content", titles.get(position));
        bundle.putString("id", ids.get(position));
        bundle.putString("classid", classId);
        fragment.setArguments(bundle);
        return fragment;
    }
}
