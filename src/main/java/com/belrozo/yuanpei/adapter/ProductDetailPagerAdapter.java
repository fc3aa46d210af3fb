/*
 * Feeds a two-page tabbed product screen. Each tab is a text label from titles, and the pages are
 * a ProductInfoFragment and a ProductDetailFragment. Product fields are stored at construction and
 * copied into each fragment's argument bundle when its page is created. The short constructor sets
 * most text fields to empty strings and isEmpty to true. The long constructor stores the given
 * values and sets isEmpty to false.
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
import com.belrozo.yuanpei.fragment.ProductDetailFragment;
import com.belrozo.yuanpei.fragment.ProductInfoFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;

public class ProductDetailPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

    private Context context;
    private String[] titles;
    private LayoutInflater inflater;
    private String
            stockNum,
            productName, imageUrl, inComePrice, marketPrice,
            productIntro,
            isSpecialOffer,
            brandName, saleMonth, shelveNum;
    /**
     * Tells which constructor built the adapter, and is put into both pages' bundles under the key
     * isEmpty.
     */
    private boolean isEmpty;

    public ProductDetailPagerAdapter(Context context, FragmentManager fm, String[] titles) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
        stockNum = "";
        productName = "";
        imageUrl = "";
        inComePrice = "";
        marketPrice = "";
        brandName = "";
        saleMonth = "";
        productIntro = "";
        shelveNum = "";
        isEmpty = true;
    }

    /**
     * Every product field is a String, so swapping two arguments still compiles. The order here
     * must match the call site. The parameter isSpecialoffer is stored in isSpecialOffer.
     */
    public ProductDetailPagerAdapter(Context context, FragmentManager fm, String[] titles, String stockNum, String productName, String imageUrl, String inComePrice, String marketPrice, String productIntro, String isSpecialoffer, String brandName, String saleMonth, String shelveNum) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.inflater = LayoutInflater.from(context);
        this.stockNum = stockNum;
        this.productName = productName;
        this.imageUrl = imageUrl;
        this.inComePrice = inComePrice;
        this.marketPrice = marketPrice;
        this.productIntro = productIntro;
        this.isEmpty = false;
        this.isSpecialOffer = isSpecialoffer;

        this.brandName = brandName;
        this.saleMonth = saleMonth;
        this.shelveNum = shelveNum;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public View getViewForTab(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_detail_table, container, false);
        }
        TextView title = convertView.findViewById(R.id.tv_item_detail);
        // Indexes titles by position directly. The index stays in range because getCount returns
        // titles.length.
        title.setText(titles[position]);
        return convertView;
    }

    @Override
    public Fragment getFragmentForPage(int position) {
        Fragment f = null;
        Bundle b = null;
        // Position 0 gets the summary fields and position 1 only the intro text, and both get
        // isEmpty. Any other position returns null. The bundle keys are plain strings, so they
        // must match the keys the fragments read back.
        switch (position) {
            case 0:
                f = new ProductInfoFragment();
                b = new Bundle();
                b.putString("kunum", stockNum);
                b.putString("ProductName", productName);
                b.putString("imgurl", imageUrl);
                b.putString("inComePrice", inComePrice);
                b.putString("marketPrice", marketPrice);
                b.putBoolean("isEmpty", isEmpty);
                b.putString("isSpecialoffer", isSpecialOffer);
                b.putString("brandName", brandName);
                b.putString("saleMonth", saleMonth);
                b.putString("shelveNum", shelveNum);
                f.setArguments(b);
                break;
            case 1:
                f = new ProductDetailFragment();
                b = new Bundle();
                b.putString("productIntro", productIntro);
                b.putBoolean("isEmpty", isEmpty);
                f.setArguments(b);
                break;
        }
        return f;
    }
}
