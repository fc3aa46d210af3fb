/*
 * Shows one product's details in an indicator-driven pager and lets the user favourite it or add
 * it to the cart. initListener first totals the local cart and then requests the detail using the
 * product id and either the user's or the guest credentials. parseDetail copies the reply into
 * fields and hands them to a new pager adapter. Page changes post 500 or 501, which this class's
 * Event receives to show or hide the bottom bar. Favourite changes go through FavouriteManager and
 * are then posted back to the list the product came from, using the "module" and "position"
 * extras. Guests are sent to LoginActivity instead of reaching the cart, favourite and add-to-cart
 * actions.
 */
package com.belrozo.yuanpei.activitys.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.adapter.ProductDetailPagerAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.util.CartBadgeHelper;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteCallback;
import com.belrozo.yuanpei.util.helper.favourite.FavouriteManager;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.dialog.AddCartDialog;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {

    private ImageView backButton;
    private FixedIndicatorView indicatorView;
    private SViewPager viewPager;
    private LinearLayout cartLayout;
    private ImageView cartIcon;
    private TextView totalText;
    private LinearLayout collectionLayout;
    private ImageView collectionIcon;
    private TextView collectionText;
    private TextView addCartText;
    private LinearLayout functionLayout;
    private IndicatorViewPager indicatorHelper;

    /**
     * These detail fields stay null until parseDetail fills them, and the add-to-cart handler
     * reads shelfNum, basePrice and the rest from here.
     */
    private String stock, isFavourite, productName, imageUrl, basePrice, marketPrice, productIntro, productCode;
    private String specialOffer, brandName, shelfNum, saleMonth;
    private String[] detailTitles;
    private ProductDetailPagerAdapter pagerAdapter;
    private String productId;
    /**
     * Both default to -1 when the launching intent has no such extra, and a module of -1
     * suppresses the favourite events.
     */
    private int position, module;
    /**
     * Recomputed from zero on each refreshCart call.
     */
    private double totalPrice = 0;

    private Map<String, String> paramMap;
    private String userName, password;
    private boolean isGuest;

    /**
     * A snapshot of the local cart database, taken by refreshCart.
     */
    private List<CartItem> cartItems;

    @Override
    public void initData(Bundle savedInstanceState) {
        paramMap = new HashMap<>();

        Intent intent = getIntent();
        productId = intent.getStringExtra("pid");
        // position identifies the row in the originating list that the favourite events refer to.
        position = intent.getIntExtra("position", -1);
        module = intent.getIntExtra("module", -1);
        // These titles for the detail pages are passed to both adapter constructors in
        // parseDetail.
        detailTitles = getResources().getStringArray(R.array.detail_table);

        userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getApplicationContext()).getPassword();
        // The guest flag decides which credentials go into the detail request, how cart lines are
        // priced, and whether the bottom actions open LoginActivity.
        isGuest = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke)) ? true : false;
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_product_detail);
        setTitleVisible(false);

        backButton = (ImageView) findViewById(R.id.iv_detail_back);
        indicatorView = (FixedIndicatorView) findViewById(R.id.detail_indicator);
        viewPager = (SViewPager) findViewById(R.id.detail_viewpager);
        cartLayout = (LinearLayout) findViewById(R.id.ll_cart);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        totalText = (TextView) findViewById(R.id.tv_total);
        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        collectionIcon = (ImageView) findViewById(R.id.iv_collection);
        collectionText = (TextView) findViewById(R.id.tv_collection);
        addCartText = (TextView) findViewById(R.id.tv_add_cart);
        functionLayout = (LinearLayout) findViewById(R.id.ll_function);

        // Called before setupPager, but the margin change itself runs later, after layout.
        adjustIndicatorMargin();

        setupPager();
        bindListeners();
    }

    @Override
    public void initListener() {
        // The cart total is read from the local database straight away, while the detail arrives
        // asynchronously.
        refreshCart();
        requestProductDetail();
    }

    // 500 shows and 501 hides the bottom function bar, posted when the detail page changes
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage event) {
        switch (event.getCode()) {
            case 500:
                // Each case checks the current visibility first, so repeated events for the same
                // page change nothing.
                if (functionLayout.getVisibility() == View.GONE)
                    functionLayout.setVisibility(View.VISIBLE);
                break;
            case 501:
                if (functionLayout.getVisibility() == View.VISIBLE)
                    functionLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void requestProductDetail() {
        // paramMap is a field, so it is cleared to drop any keys left from an earlier request.
        paramMap.clear();
        String param = "";

        if (isGuest) {
            paramMap.put("passPass", "GUEST_PASSWORD");
            paramMap.put("passName", "testuser");
        } else {
            paramMap.put("passPass", password);
            paramMap.put("passName", userName);
        }

        paramMap.put("pid", productId);
        JSONObject jsonObject = new JSONObject(paramMap);
        try {
            param = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss the loading dialog, so it closes whether the request succeeds or
        // fails.
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));

        ApiClient.getProductDetail(param, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                parseDetail(result);
            }

            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                ToastUtils.show(error);
            }
        });
    }

    private void parseDetail(String json) {
        // The literal text "null" is treated like an empty reply, which gives a pager built from
        // the titles alone.
        if (json != null && json.length() > 0 && !json.equals("null")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                // Every array element overwrites the same fields and builds a new adapter, so with
                // several elements the pager shows the last one.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing, and the catch below
                    // then ends the loop, so an element missing any key sets no adapter of its
                    // own.
                    stock = jsonObject.getString("kunum");
                    isFavourite = jsonObject.getString("isfavourite");
                    productName = jsonObject.getString("ProductName");
                    imageUrl = jsonObject.getString("imgurl");
                    basePrice = jsonObject.getString("basePrice");
                    marketPrice = jsonObject.getString("MarketPrice");
                    productIntro = jsonObject.getString("ProductIntro");
                    productCode = jsonObject.getString("ProductId");
                    specialOffer = jsonObject.getString("Specialoffer1");
                    brandName = jsonObject.getString("BrandName");
                    shelfNum = jsonObject.getString("ShelveNum");
                    // Monthly sales are not read from the reply and are always passed as "0".
                    saleMonth = "0";

                    // Only "0" means not favourited, and any other value selects the icon. When
                    // the product is not favourited, the label keeps the text the layout gave it.
                    if (isFavourite.equals("0"))
                        collectionIcon.setSelected(false);
                    else {
                        collectionIcon.setSelected(true);
                        collectionText.setText(getStringRes(R.string.detail_has_collection));
                    }

                    pagerAdapter = new ProductDetailPagerAdapter(ProductDetailActivity.this, getSupportFragmentManager(), detailTitles,
                            stock, productName, imageUrl, basePrice, marketPrice, productIntro, specialOffer,
                            brandName, saleMonth, shelfNum);
                    indicatorHelper.setAdapter(pagerAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            pagerAdapter = new ProductDetailPagerAdapter(this, getSupportFragmentManager(), detailTitles);
            indicatorHelper.setAdapter(pagerAdapter);
        }
    }

    private void setupPager() {
        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        viewPager.setCanScroll(true);
        // Two offscreen pages keep the neighbouring detail pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        indicatorHelper.setCurrentItem(0, false);
        indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                // Only pages 0 and 1 post events, so on any other page the bar keeps the state set
                // by the last post.
                if (currentItem == 0)
                    AppEventBus.getInstance().post(500);
                else if (currentItem == 1)
                    AppEventBus.getInstance().post(501);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailActivity.this.finish();
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login rather than to the cart screen.
                if (isGuest) {
                    Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ProductDetailActivity.this, MainActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });

        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest) {
                    Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The icon's selected state drives the toggle; parseDetail and the favourite
                    // callbacks set it.
                    if (collectionIcon.isSelected())
                        removeCollection();
                    else
                        addCollection();
                }
            }
        });

        addCartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest) {
                    startActivity(new Intent(ProductDetailActivity.this, LoginActivity.class));
                    // Posts event code 2 in addition to opening login.
                    AppEventBus.getInstance().post(2);
                } else {
                    // No shelf number (an off-shelf product) or "0" shows a toast instead of
                    // opening the add-to-cart dialog.
                    if (shelfNum == null || shelfNum.equals("0"))
                        ToastUtils.show(getResources().getString(R.string.cart_shele_num_null));
                    else {
                        // The dialog gets the product values captured by parseDetail, and after a
                        // successful add refreshCart redraws the total and the badge.
                        new AddCartDialog(ProductDetailActivity.this, basePrice, marketPrice, imageUrl, productName,
                                productCode, shelfNum, new AddCartDialog.OnAddCartListener() {
                            @Override
                            public void onAdded() {
                                refreshCart();
                            }
                        }).showWithAnimation();
                    }
                }
            }
        });
    }

    private void addCollection() {
        FavouriteManager.getInstance(this).addFavourite(this, productId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                // The icon and label change only after the server call succeeds, so a failed call
                // leaves the toggle as it was.
                collectionIcon.setSelected(true);
                collectionText.setText(getStringRes(R.string.detail_has_collection));
                postCollectionAdded();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error);
            }
        });
    }

    // Notifies the list this product was opened from; the event code is the module code plus one
    private void postCollectionAdded() {
        // -1 means the launching intent had no "module" extra, so there is no list to notify.
        if (module == -1)
            return;

        // A module code outside the six listed here posts nothing. For example, module 112 with
        // position 3 posts 113 carrying 3, which RecommendProductActivity handles by marking its
        // fourth product as favourited.
        switch (module) {
            case 100:
                AppEventBus.getInstance().post(101, position);
                break;
            case 103:
                AppEventBus.getInstance().post(104, position);
                break;
            case 106:
                AppEventBus.getInstance().post(107, position);
                break;
            case 109:
                AppEventBus.getInstance().post(110, position);
                break;
            case 112:
                AppEventBus.getInstance().post(113, position);
                break;
            case 115:
                AppEventBus.getInstance().post(116, position);
                break;
        }
    }

    private void removeCollection() {
        FavouriteManager.getInstance(this).cancelFavourite(this, productId, new FavouriteCallback() {
            @Override
            public void onSuccess() {
                // Deselecting the icon makes the next tap call addCollection again.
                collectionIcon.setSelected(false);
                collectionText.setText(getStringRes(R.string.detail_collection));
                postCollectionRemoved();
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error);
            }
        });
    }

    // Notifies the list this product was opened from; the event code is the module code plus two
    private void postCollectionRemoved() {
        if (module == -1)
            return;

        // Uses the same modules as postCollectionAdded, each with a code one higher. For example,
        // module 112 posts 114, which RecommendProductActivity handles by clearing the favourite
        // flag at that position.
        switch (module) {
            case 100:
                AppEventBus.getInstance().post(102, position);
                break;
            case 103:
                AppEventBus.getInstance().post(105, position);
                break;
            case 106:
                AppEventBus.getInstance().post(108, position);
                break;
            case 109:
                AppEventBus.getInstance().post(111, position);
                break;
            case 112:
                AppEventBus.getInstance().post(114, position);
                break;
            case 115:
                AppEventBus.getInstance().post(117, position);
                break;
        }
    }

    private void refreshCart() {
        cartItems = CartDatabase.getInstance(getApplicationContext()).queryAll();
        // An empty or missing cart shows the cart title at 13sp instead of a price, and this
        // branch does not touch the badge.
        if (cartItems == null || cartItems.size() == 0) {
            totalText.setText(getStringRes(R.string.cart_title));
            totalText.setTextSize(13f);
        } else {
            // Reset so that repeated calls, such as the one after each add, do not build on the
            // previous total.
            totalPrice = 0;
            for (CartItem item :
                    cartItems) {
                // Guests are priced at market price and logged-in users at the item price. For
                // example, lines priced 9.9 with quantity 2 and 5 with quantity 1 sum to 24.8,
                // which is shown as "¥: 24.80".
                if (isGuest)
                    totalPrice += Double.parseDouble(item.getMarketPrice()) * Double.parseDouble(item.getQuantity());
                else
                    totalPrice += Double.parseDouble(item.getPrice()) * Double.parseDouble(item.getQuantity());
            }
            // "#0.00" always prints two decimals and a leading zero below 1: 28 gives "28.00" and
            // 0.5 gives "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");
            totalText.setText("¥: " + df.format(totalPrice));
            // The badge counts cart rows, not units, so two rows with quantities 3 and 1 show 2.
            CartBadgeHelper.updateBadge(this, cartIcon, cartItems.size() + "");
        }
    }

    private void adjustIndicatorMargin() {
        // Posting defers the work until after layout, when getRight returns the back button's real
        // right edge instead of 0.
        backButton.post(new Runnable() {
            @Override
            public void run() {
                int width = backButton.getRight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                // Margins are in pixels. A back button ending at 96 px gives 106 px on both sides,
                // which keeps the indicator centred and clear of the button.
                layoutParams.setMargins(width + 10, 0, width + 10, 0);
                indicatorView.setLayoutParams(layoutParams);
            }
        });
    }
}
