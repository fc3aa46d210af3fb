/*
 * Loads a search result list for the keyword, class and brand passed in by the starting screen,
 * and keeps that list in step with favourite changes. initData reads the stored login and the
 * extras. initView sets up the list, and initListener wires the title and the retry view before
 * calling refresh for the first load. refresh builds and encrypts the request, and showProducts
 * turns the reply into products and a new adapter. Event then patches single rows of products, so
 * the list and the adapter must stay the pair that showProducts created.
 */
package com.belrozo.yuanpei.activitys.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.adapter.SearchResultAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.SerachEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.view.CommonTitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Search results for the "keyword" extra, optionally within "classid" and "brand"/"brandid"
 * (HomeClassActivity). Rows open the detail with module 109, which answers with events 110/111.
 */
public class SerachActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private View emptyView, errorView;

    /**
     * Filled once in initData from the store and the extras; every refresh reuses them, so a retry
     * repeats exactly the same search.
     */
    private String userName, password, keyword, classId, brand, brandId;
    /**
     * True when the stored user type equals the visitor string that the visitor path stores as the
     * type; such users search with fixed guest credentials instead of their own.
     */
    private boolean isGuest;

    /**
     * Set only by showProducts. It is null before the first reply or after a reply that cannot be
     * parsed, and Event indexes into it by row position.
     */
    private List<SerachEntity> products;
    private SearchResultAdapter adapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        UserInfoStore store = UserInfoStore.getInstance(getApplicationContext());
        userName = store.getUserName();
        password = store.getPassword();
        isGuest = store.getUserType().equals(getStringRes(R.string.common_youke));

        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        classId = intent.getStringExtra("classid");
        brand = intent.getStringExtra("brand");
        brandId = intent.getStringExtra("brandid");
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_serach);
        setTitleVisible(true);
        setTitleText(getStringRes(R.string.search_title));

        recyclerView = findViewById(R.id.rv_serach);
        emptyView = findViewById(R.id.tv_no_product);
        errorView = findViewById(R.id.tv_error_internet);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_4));
    }

    @Override
    public void initListener() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setFunctionItem(R.drawable.common_cart_gray, new CommonTitle.FunctionListener() {
            @Override
            public void onFunctionClick(boolean isChecked) {
                Intent intent = new Intent(SerachActivity.this, MainActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // First load. It runs after the views have been found, because refresh calls showOnly on
        // them.
        refresh();
    }

    // 110/111: the product at position (event data) was added to / removed from the favourites
    @Override
    public void Event(EventMessage event) {
        super.Event(event);
        int code = event.getCode();
        if ((code == 110 || code == 111) && products != null && event.getData() instanceof Integer) {
            int position = (Integer) event.getData();
            // A position outside the current list is ignored. Because adapter is only created for
            // a non-empty list, this check also keeps adapter from being touched while products is
            // empty.
            if (position >= 0 && position < products.size()) {
                products.get(position).setIsfavourite(code == 110 ? "1" : "0");
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Makes exactly one of the list, the empty text and the network error view visible, and hides
     * the other two.
     */
    private void showOnly(View view) {
        recyclerView.setVisibility(view == recyclerView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(view == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
    }

    private void refresh() {
        // When offline, the retry view is shown and no request is made; tapping that view calls
        // refresh again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showOnly(errorView);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("passName", isGuest ? "testuser" : userName);
        params.put("passPass", isGuest ? "GUEST_PASSWORD" : password);
        params.put("keyword", keyword);
        if (!TextUtils.isEmpty(classId)) {
            params.put("classid", classId);
        }
        // the same brand rule as HomeClassFragment: "other" by name, "all" unfiltered, else by id
        if (!TextUtils.isEmpty(brand)) {
            if (brand.equals(getStringRes(R.string.class_brand_other))) {
                params.put("brand", brand);
            } else if (!brand.equals(getStringRes(R.string.class_brand_all))) {
                params.put("brandid", brandId);
            }
        }
        // If encryption throws, the stack trace is printed and the request still goes out with
        // data left empty.
        String data = "";
        try {
            data = CryptoUtil.getInstance().encrypt(new JSONObject(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        // The loading dialog stays up until one of the callbacks dismisses it. On failure only a
        // toast is shown, and the three views keep whatever state they had before.
        ApiClient.search(data, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                showProducts(result);
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * A parse error is handled like an empty reply: products becomes null and the empty view is
     * shown. Otherwise a fresh adapter replaces any earlier one, so positions in later favourite
     * events refer to this list.
     */
    private void showProducts(String result) {
        try {
            products = JsonUtils.fromJsonArray(result, SerachEntity.class);
        } catch (Exception e) {
            products = null;
        }
        if (products == null || products.isEmpty()) {
            showOnly(emptyView);
            return;
        }
        showOnly(recyclerView);
        adapter = new SearchResultAdapter(this, products);
        recyclerView.setAdapter(adapter);
    }
}
