/*
 * Lists the recommended products for one class in a vertical RecyclerView and keeps their
 * favourite flags in step with changes made on the detail screen. initData reads the class id and
 * credentials, initView sets up the list and buttons, and initListener calls refresh. refresh
 * either shows the network error image, whose tap retries, or sends the encrypted credentials and
 * class id to the server. parseProducts then shows the list on a gray background, or the
 * no-product image on white. Event receives codes 113 and 114, which ProductDetailActivity posts
 * for module 112, and updates the favourite flag of the product at the posted position.
 */
package com.belrozo.yuanpei.activitys.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.ProductLineAdapter2;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.RecommendEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecommendProductActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView cartButton;
    private RecyclerView recyclerView;
    private ImageView noProductView, errorView;
    private RelativeLayout rootLayout;

    /**
     * Null until the first successful parse, and Event indexes into this list by position.
     */
    private List<RecommendEntity> products;
    private ProductLineAdapter2 adapter;

    private String userName, password, classId;
    private Map<String, String> paramMap;
    private boolean isGuest;

    @Override
    public void initData(Bundle savedInstanceState) {
        paramMap = new HashMap<>();

        userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getApplicationContext()).getPassword();
        isGuest = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke)) ? true : false;

        // The extra key is "classId" with a capital I, and the value is sent to the server under
        // "ClassId".
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_recommend_product);
        setTitleVisible(false);
        setStatusBarColor(Color.parseColor("#333333"));

        recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_line);
        noProductView = (ImageView) findViewById(R.id.iv_no_product);
        errorView = (ImageView) findViewById(R.id.iv_error_internet);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_whole);
        backButton = (ImageView) findViewById(R.id.iv_recomend_back);
        cartButton = (ImageView) findViewById(R.id.iv_recomend_cart);

        initRecyclerView();

        bindListeners();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Rows are separated by the given divider drawable, drawn for the vertical orientation.
        recyclerView.addItemDecoration(new DividerItemDecoration(RecommendProductActivity.this, LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_4));
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendProductActivity.this.finish();
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error image reruns the network check and the request.
                refresh();
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecommendProductActivity.this, MainActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
        refresh();
    }

    // 113 and 114 carry the list position of a product that was added to or removed from the favourites
    @Override
    public void Event(EventMessage event) {
        // The base class handles the event first, and only 113 and 114 are handled here.
        super.Event(event);
        switch (event.getCode()) {
            case 113:
                // The event data is the boxed list position, unboxed here. For example, position 2
                // marks the third product as favourited.
                int addedPosition = (int) event.getData();
                products.get(addedPosition).setIsfavourite("1");
                // Every row is redrawn, and the adapter stays null until products have loaded.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case 114:
                int removedPosition = (int) event.getData();
                // Sets "0", the same not-favourited value that the detail screen tests for.
                products.get(removedPosition).setIsfavourite("0");
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }
    }

    private void refresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // The no-product image is hidden before each request, so an old empty state does not
            // show over a new result.
            noProductView.setVisibility(View.GONE);
            requestProducts();
        } else {
            recyclerView.setVisibility(View.GONE);
            noProductView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
        }
    }

    private void requestProducts() {
        // paramMap is cleared so that keys from a previous request do not carry over.
        paramMap.clear();
        String param = "";

        if (isGuest) {
            paramMap.put("passPass", "GUEST_PASSWORD");
            paramMap.put("passName", "testuser");
        } else {
            paramMap.put("passPass", password);
            paramMap.put("passName", userName);
        }
        paramMap.put("ClassId", classId);
        JSONObject jsonObject = new JSONObject(paramMap);
        try {
            param = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks dismiss this dialog, whether the request succeeds or fails.
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        ApiClient.getRecommendProducts(param, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                parseProducts(result);
            }

            @Override
            public void onFailure(String error) {
                LoadingDialog.dismiss();
                ToastUtils.show(error);
            }
        });
    }

    private void parseProducts(String json) {
        // A null or empty reply is shown the same way as an empty list.
        if (json == null || json.length() <= 0) {
            recyclerView.setVisibility(View.GONE);
            noProductView.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.color.white);
            return;
        }
        products = JsonUtils.fromJsonArray(json, RecommendEntity.class);

        if (products != null && products.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noProductView.setVisibility(View.GONE);
            // The gray background shows behind the list rows, while the empty state uses white.
            rootLayout.setBackgroundResource(R.color.user_bg_gray);
            // Each load builds a new adapter around the newly parsed list, the same list that
            // Event later updates by position.
            adapter = new ProductLineAdapter2(RecommendProductActivity.this, products);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            noProductView.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundResource(R.color.white);
        }
    }
}
