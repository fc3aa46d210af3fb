/*
 * Lists the products of one class, optionally filtered by brand, for a page whose arguments carry
 * the brand name, brand id and class id. initViews reads the arguments and the stored user, and
 * initListeners inflates the layout and prepares the list. loadProducts builds an encrypted
 * request and shows a loading dialog guarded by a shared counter. handleProductData then switches
 * between the product list and an empty-state image. Loading runs on lazy load and on each
 * visibility change, and events 107 and 108 set the favourite flag of the product at a given
 * position.
 */
package com.belrozo.yuanpei.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.ProductLineAdapter;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.entity.HomeClassDetailEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.loading.LoadingDialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeClassFragment extends BaseFragment {

    private View rootView;
    private RecyclerView productRecycler;
    private ImageView noProductImage;
    private RelativeLayout wholeLayout;
    private String brandName, brandId, classId, position, userName, password;
    private boolean isGuest;
    private Map<String, String> params;
    private List<HomeClassDetailEntity> products;
    private ProductLineAdapter adapter;

    @Override
    public void initViews() {
        params = new HashMap<>();
        Bundle bundle = getArguments();
        // getArguments must hold these keys. A missing "content" leaves brandName null, which
        // loadProducts treats as no brand filter.
        brandName = bundle.getString("content");
        brandId = bundle.getString("id");
        classId = bundle.getString("classid");
        position = bundle.getString("position");
        userName = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getActivity().getApplicationContext()).getPassword();
        // True when the stored user type equals the string common_youke. The type must be
        // non-null, or equals throws here.
        isGuest = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));
    }

    @Override
    public void initListeners() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_class, null);
        addContentView(rootView);
        setStateBarVisible(false);
        productRecycler = (RecyclerView) rootView.findViewById(R.id.rv_product);
        noProductImage = (ImageView) rootView.findViewById(R.id.iv_no_product);
        wholeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_whole);
        setupRecycler();
    }

    /**
     * Each extra call would add another divider decoration.
     */
    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecycler.setLayoutManager(linearLayoutManager);
        productRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_4));
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Each of these calls shows the dialog and raises the loading counter once.
        loadProducts();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        loadProducts();
    }

    @Override
    public void Event(EventMessage event) {
        super.Event(event);
        switch (event.getCode()) {
            case 107:
                // The event data must be an Integer, and the products list must already be loaded
                // with that position in range. Otherwise this line throws.
                int addedPosition = (int) event.getData();
                products.get(addedPosition).setIsfavourite("1");
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case 108:
                int removedPosition = (int) event.getData();
                products.get(removedPosition).setIsfavourite("0");
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }
    }

    private void loadProducts() {
        params.clear();
        String classArgs = "";
        // Guests query with a shared account
        if (isGuest) {
            // With isGuest set, a fixed name and password pair replaces the stored user's.
            params.put("passPass", "GUEST_PASSWORD");
            params.put("passName", "testuser");
        } else {
            params.put("passPass", password);
            params.put("passName", userName);
        }
        params.put("classid", classId);
        // For the user "DEMOSHOP01", a fixed brand name replaces the brand rules below.
        if (!"DEMOSHOP01".equals(userName)) {
            // A brand equal to the "other" label is sent by name, and the "all" label or no brand
            // name sends no brand filter. Any other brand is sent by brandId.
            if (!TextUtils.isEmpty(brandName) && brandName.equals(getStringRes(R.string.class_brand_other))) {
                params.put("brand", brandName);
            } else if (!TextUtils.isEmpty(brandName) && !brandName.equals(getStringRes(R.string.class_brand_all))) {
                params.put("brandid", brandId);
            }
        } else {
            params.put("brand", "示例品牌");
        }
        JSONObject jsonObject = new JSONObject(params);
        try {
            // If encryption throws, classArgs stays "" and the request still goes out with it.
            classArgs = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter lets several loads in flight share one dialog. With two requests pending the
        // count is 2; the first reply drops it to 1 and leaves the dialog up, and the second drops
        // it to 0 and dismisses it.
        LoadingDialogManager.increment();
        LoadingDialog.show(getActivity(), getStringRes(R.string.common_isloading));
        ApiClient.postClassProducts(classArgs, new ApiCallback() {
            @Override
            public void onSuccess(String res) {
                LoadingDialogManager.decrement();
                if (LoadingDialogManager.getCount() == 0)
                    LoadingDialog.dismiss();
                handleProductData(res);
            }

            @Override
            public void onFailure(String res) {
                LoadingDialogManager.decrement();
                if (LoadingDialogManager.getCount() == 0)
                    LoadingDialog.dismiss();
                ToastUtils.show(res);
            }
        });
    }

    @Override
    public void initData() {

    }

    private void handleProductData(String res) {
        // A null or empty reply, or one that parses to null or to no items, shows the empty image
        // on a white background. Any products show the list on gray.
        if (res != null && res.length() > 0) {
            products = JsonUtils.fromJsonArray(res, HomeClassDetailEntity.class);
            if (products != null && products.size() > 0) {
                productRecycler.setVisibility(View.VISIBLE);
                noProductImage.setVisibility(View.GONE);
                wholeLayout.setBackgroundResource(R.color.user_bg_gray);
                // A new adapter is made per load, and Event flips flags on the products list this
                // adapter was given.
                adapter = new ProductLineAdapter(getActivity(), products);
                productRecycler.setAdapter(adapter);
            } else {
                productRecycler.setVisibility(View.GONE);
                noProductImage.setVisibility(View.VISIBLE);
                wholeLayout.setBackgroundResource(R.color.white);
            }
        } else {
            productRecycler.setVisibility(View.GONE);
            noProductImage.setVisibility(View.VISIBLE);
            wholeLayout.setBackgroundResource(R.color.white);
        }
    }
}
