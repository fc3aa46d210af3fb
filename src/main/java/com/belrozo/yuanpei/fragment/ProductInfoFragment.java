/*
 * Fills a product summary page from fragment arguments: picture, name, prices, brand, shelve
 * number and a coarse stock label. When isEmpty is set it shows the shelve layout instead.
 * initViews reads the arguments and checks whether the stored user type equals the common_youke
 * string. initListeners inflates the layout and finds the views, and initData writes the values,
 * so it needs both to have run first.
 */
package com.belrozo.yuanpei.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.util.glide.ImageLoader;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.view.MyTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ProductInfoFragment extends BaseFragment {

    private View rootView;

    private LinearLayout shelveLayout;
    private ScrollView scrollView;
    private ImageView picture;
    private TextView nameText;
    private MyTextView priceText;
    private TextView marketPriceText;
    private TextView kunText;
    private TextView priceDesText;
    private TextView brandText;
    private TextView shelveText;

    private String brandName, saleMonth, shelveNum;
    private String stockNum, productName, imgUrl, inComePrice, marketPrice, specialOffer;
    private boolean isEmpty, isYouke;

    private DecimalFormat priceFormat;

    /**
     * Argument keys must match those the caller sets. A missing string argument comes back null,
     * which the text views accept but new BigDecimal in initData does not.
     */
    @Override public void initViews() {
        Bundle arguments = getArguments();
        stockNum = arguments.getString("kunum");
        productName = arguments.getString("ProductName");
        imgUrl = arguments.getString("imgurl");
        inComePrice = arguments.getString("inComePrice");
        marketPrice = arguments.getString("marketPrice");
        isEmpty = arguments.getBoolean("isEmpty");
        specialOffer = arguments.getString("isSpecialoffer");

        brandName = arguments.getString("brandName");
        saleMonth = arguments.getString("saleMonth");
        shelveNum = arguments.getString("shelveNum");

        isYouke = UserInfoStore.getInstance(getActivity().getApplicationContext())
                .getUserType().equals(getStringRes(R.string.common_youke));
        // "#0.00" always prints two decimals and at least one integer digit: 12.5 becomes 12.50
        // and 0.5 becomes 0.50.
        priceFormat = new DecimalFormat("#0.00");
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    @Override public void initListeners() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_product_information, null);
        addContentView(rootView);
        setStateBarVisible(false);

        shelveLayout = ((LinearLayout) rootView.findViewById(R.id.ll_shelve));
        scrollView = ((ScrollView) rootView.findViewById(R.id.sv_detail));
        picture = (ImageView) rootView.findViewById(R.id.iv_pic);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        priceText = ((MyTextView) rootView.findViewById(R.id.tv_price));
        marketPriceText = ((TextView) rootView.findViewById(R.id.tv_cPrice));
        kunText = (TextView) rootView.findViewById(R.id.tv_kun);
        priceDesText = ((TextView) rootView.findViewById(R.id.tv_price_des));

        brandText = ((TextView) rootView.findViewById(R.id.tv_brand));
        shelveText = ((TextView) rootView.findViewById(R.id.tv_shelve_num));

        lazyLoadIfReady();
    }

    @Override public void initData() {
        // The isEmpty branch shows only the shelve layout and hides the whole scroll view, leaving
        // every other field unset.
        if (isEmpty) {
            shelveLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            shelveLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            ImageLoader.with(getActivity()).load(imgUrl).placeholder(R.drawable.common_place_holder).into(picture);
            nameText.setText(productName);
            // The market price, after its label, goes into priceText for every account.
            priceText.setText(getStringRes(R.string.detail_price_market) + marketPrice);

            brandText.setText(brandName);
            shelveText.setText(shelveNum);

            if (isYouke) {
                priceText.setTextColor(Color.RED);
                priceDesText.setTextColor(Color.RED);
            } else {
                marketPriceText.setText("\u00A5 " + priceFormat.format(new BigDecimal(inComePrice)));
            }
            // Blank stock leaves kunText as laid out. Otherwise 0 shows the cart_num_no text, 1 to
            // 100 the cart_num_little text (50 gives cart_num_little), and above 100 the
            // cart_num_more text. A negative count matches no branch and changes nothing, and
            // non-numeric text makes parseInt throw.
            if (!TextUtils.isEmpty(stockNum)) {
                int stockCount = Integer.parseInt(stockNum);
                if (stockCount == 0) {
                    kunText.setText(getStringRes(R.string.cart_num_no));
                } else if (stockCount > 0 && stockCount <= 100) {
                    kunText.setText(getStringRes(R.string.cart_num_little));
                } else if (stockCount > 100) {
                    kunText.setText(getStringRes(R.string.cart_num_more));
                }
            }
        }
    }

    private void lazyLoadIfReady() {

    }
}
