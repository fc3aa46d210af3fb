/*
 * Shows the cart stored on the device, checks each item against the stock now on the shelf from
 * the server, and shows the order total. loadCart reads every CartItem from CartDatabase and shows
 * one of three layouts: empty, offline, or products. For a non-empty cart it posts the encrypted,
 * comma-joined product ids together with the user name. handleProductData matches the reply to the
 * stored items, lowers and saves any quantity above shelf stock, then builds the adapter and the
 * total. The cart reloads on resume, on becoming visible, on event code 1, on a tap of the network
 * error image, and after a confirmed delete.
 */
package com.belrozo.yuanpei.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.cart.PerfectOrderActivity;
import com.belrozo.yuanpei.activitys.home.ProductDetailActivity;
import com.belrozo.yuanpei.adapter.ShoppingCartAdapter;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.entity.SheleCartEntity;
import com.belrozo.yuanpei.entity.SheleNumEntity;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.dialog.CollectionDeleteDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CartFragment extends BaseFragment {

    private View topBgView;
    private View rootView;
    private String userName, password, userType;
    private TextView messageView;
    private TextView cartNumView;
    private RelativeLayout noProductLayout;
    private RelativeLayout haveProductLayout;
    private RecyclerView cartRecycler;
    /**
     * Shared request map, cleared at the start of each request so keys from an earlier load are
     * not sent again.
     */
    private Map<String, String> params;
    DecimalFormat priceFormat;
    float totalPrice;
    private TextView totalPriceView, strikeView;
    /**
     * The total alone, without the label; the checkout tap passes it as "price". It stays null
     * until a first total has been computed.
     */
    String totalPriceText;
    private RelativeLayout errorInternetLayout;
    private ImageView errorInternetImage;
    /**
     * The rows read by the latest loadCart. handleProductData matches the server reply against
     * whatever this holds when the reply arrives.
     */
    private List<CartItem> cartList;
    private ShoppingCartAdapter cartAdapter;


    @Override
    public void initViews() {
        params = new HashMap<>();
        // "#0.00" always prints two decimals, so 12.5 shows as "12.50", and a leading zero, so
        // 0.5 shows as "0.50".
        priceFormat = new DecimalFormat("#0.00");
        totalPrice = 0F;
        // Read once in initViews. Of these, loadCart sends only userName, as "username".
        userName = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getActivity().getApplicationContext()).getPassword();
        userType = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserType();
    }

    @Override
    public void initListeners() {
        // Every view field assigned below is used by loadCart without null checks.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cart, null);
        addContentView(rootView);
        setStateBarVisible(true);
        setStateBarColor(Color.parseColor("#333333"));

        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        cartNumView = (TextView) rootView.findViewById(R.id.tv_cart_num);
        noProductLayout = (RelativeLayout) rootView.findViewById(R.id.rl_product_no);
        topBgView = rootView.findViewById(R.id.vi_top_bg);
        haveProductLayout = (RelativeLayout) rootView.findViewById(R.id.rl_product_have);
        cartRecycler = (RecyclerView) rootView.findViewById(R.id.rv_cart_product);
        totalPriceView = (TextView) rootView.findViewById(R.id.tv_total_price);
        strikeView = (TextView) rootView.findViewById(R.id.tv_strike);
        errorInternetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error_internet);
        errorInternetImage = (ImageView) rootView.findViewById(R.id.iv_error_internet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartRecycler.setLayoutManager(linearLayoutManager);
        cartRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_7));
        // Runs after the view fields above are assigned, because the posted runnable reads
        // cartNumView and topBgView.
        adjustTopBackground();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onVisible both reload, so each one starts its own database read and
        // request.
        loadCart();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        loadCart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void Event(EventMessage event) {
        // Only code 1 reloads the cart; other codes are ignored here.
        switch (event.getCode()) {
            case 1:
                loadCart();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
    }

    @Override
    public void initData() {

    }

    private void loadCart() {
        cartList = CartDatabase.getInstance(getActivity().getApplicationContext()).queryAll();
        // An empty cart is handled before the network check, so it shows the empty layout even
        // when offline.
        if (cartList == null || cartList.size() == 0) {
            cartNumView.setText(getStringRes(R.string.cart_is_null));
            haveProductLayout.setVisibility(View.GONE);
            noProductLayout.setVisibility(View.VISIBLE);
            errorInternetLayout.setVisibility(View.GONE);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            haveProductLayout.setVisibility(View.GONE);
            noProductLayout.setVisibility(View.GONE);
            errorInternetLayout.setVisibility(View.VISIBLE);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
            return;
        }
        haveProductLayout.setVisibility(View.VISIBLE);
        noProductLayout.setVisibility(View.GONE);
        errorInternetLayout.setVisibility(View.GONE);
        cartNumView.setText(getStringRes(R.string.cart_title_before) + cartList.size() + getStringRes(R.string.cart_title_after));
        StringBuffer buffer = new StringBuffer();
        // Joins the ids with commas and no trailing comma, so ids 12, 34 and 56 become "12,34,56".
        for (int i = 0; i < cartList.size(); i++) {
            if (i == cartList.size() - 1) {
                buffer.append(cartList.get(i).getProductId());
            } else {
                buffer.append(cartList.get(i).getProductId());
                buffer.append(",");
            }
        }
        params.clear();
        params.put("username", userName);
        params.put("productIdListStr", buffer.toString());
        JSONObject jsonObject = new JSONObject(params);
        String cartArgs = "";
        // If encryption throws, cartArgs stays "" and the request is still sent with that value.
        try {
            cartArgs = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.postCartProducts(cartArgs, new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                handleProductData(res);
            }

            @Override
            public void onFailure(String res) {
                ToastUtils.show(res);
                errorInternetLayout.setVisibility(View.VISIBLE);
                haveProductLayout.setVisibility(View.GONE);
                noProductLayout.setVisibility(View.GONE);
            }
        });
    }


    private void handleProductData(String res) {
        // Builds one row per pair of stored item and reply entry whose product ids match. A stored
        // item with no entry in the reply gets no row, and an id that appears twice in the reply
        // gives two rows. Both quantity and shelf stock go through Integer.parseInt, so a
        // non-numeric value throws NumberFormatException.
        List<SheleNumEntity> sheleNumList = JsonUtils.fromJsonArray(res, SheleNumEntity.class);
        List<SheleCartEntity> cartInitList = new ArrayList<>();
        for (CartItem cartItem : cartList) {
            for (SheleNumEntity sheleNum : sheleNumList) {
                if (cartItem.getProductId().equals(sheleNum.getProductId())) {
                    // Cap the stored quantity at the stock currently on shelf
                    if (Integer.parseInt(cartItem.getQuantity()) > Integer.parseInt(sheleNum.getShelveNum())) {
                        // Example: stored quantity "5" with shelf stock "3" becomes "3" and is
                        // written back to the database before the row is built.
                        cartItem.setQuantity(sheleNum.getShelveNum());
                        CartDatabase.getInstance(getActivity()).update(cartItem);
                    }
                    cartInitList.add(new SheleCartEntity(cartItem, sheleNum.getShelveNum()));
                }
            }
        }
        setupAdapter(cartInitList);
        // The total is computed only from the matched rows, so items without stock data add
        // nothing to it.
        updateTotalPrice(cartInitList);

    }

    private void updateTotalPrice(List<SheleCartEntity> list) {
        totalPrice = 0F;
        for (SheleCartEntity entity : list) {
            // Example: price "12.5" × 2 plus price "3" × 1 gives 28.0, which is shown as "28.00".
            // The sum is a float, so it can carry rounding error before formatting.
            totalPrice += Float.parseFloat(entity.getCart().getPrice()) * Integer.parseInt(entity.getCart().getQuantity());
        }
        totalPriceView.setText(getStringRes(R.string.cart_totle_price) + priceFormat.format(totalPrice));
        totalPriceText = priceFormat.format(totalPrice);
    }

    private void setupAdapter(List<SheleCartEntity> list) {
        // A new adapter is made on every load and replaces the one set before.
        cartAdapter = new ShoppingCartAdapter(getActivity(), list);
        cartAdapter.setCartListener(new ShoppingCartAdapter.CartListener() {
            @Override
            public void onDetail(String id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // The product detail screen receives the id under the extra key "pid".
                intent.putExtra("pid", id);
                getActivity().startActivity(intent);
            }

            @Override
            public void onDelete(int position) {
                // the row's own item: rows leave out the items that have no stock entry
                showDeleteDialog(list.get(position).getCart());
            }

            @Override
            public void onTotalChanged(float totalPrice) {
                totalPriceView.setText(getStringRes(R.string.cart_totle_price) + priceFormat.format(totalPrice));
                totalPriceText = priceFormat.format(totalPrice);
            }
        });
        cartRecycler.setAdapter(cartAdapter);
    }

    private void showDeleteDialog(final CartItem item) {
        // Only confirmation is handled. On confirm the item is deleted from the database and
        // loadCart rebuilds the whole list and total from what remains.
        final CollectionDeleteDialog dialog = new CollectionDeleteDialog(getActivity());
        dialog.setOnDeleteConfirmListener(new CollectionDeleteDialog.OnDeleteConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                CartDatabase.getInstance(getActivity()).deleteItem(item);
                loadCart();
            }
        });
        dialog.show();
    }

    private void adjustTopBackground() {
        // Posted so it runs after layout, when getBottom returns a measured value. The cast
        // truncates the dimension before the multiplication. Example: bottom 120 px and dp_20 of
        // 40.5 px give 120 + 40 × 4 = 280 px.
        cartNumView.post(new Runnable() {
            @Override
            public void run() {
                int bottom = cartNumView.getBottom();
                ViewGroup.LayoutParams layoutParams = topBgView.getLayoutParams();
                layoutParams.height = bottom + (int) getActivity().getResources().getDimension(R.dimen.dp_20) * 4;
                topBgView.setLayoutParams(layoutParams);
            }
        });
    }

    private void setListeners() {
        // Tapping the network error image retries the full load.
        errorInternetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCart();
            }
        });
        strikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drop items with zero quantity before checkout
                List<CartItem> items = CartDatabase.getInstance(getActivity().getApplicationContext()).queryAll();
                // Only a quantity string equal to exactly "0" is removed. These items add 0 to the
                // total, so totalPriceText stays valid without recomputing it.
                for (CartItem item : items) {
                    if (item.getQuantity().equals("0")) {
                        CartDatabase.getInstance(getActivity()).deleteItem(item);
                    }
                }
                Intent intent = new Intent(getActivity(), PerfectOrderActivity.class);
                intent.putExtra("price", totalPriceText);
                // The "yunfei" extra is always "0", with the string cart_yunfei_des passed as its
                // title.
                intent.putExtra("yunfei", "0");
                intent.putExtra("title", getStringRes(R.string.cart_yunfei_des));
                startActivity(intent);
            }
        });
    }

}
