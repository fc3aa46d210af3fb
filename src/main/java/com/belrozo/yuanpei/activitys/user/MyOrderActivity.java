/*
 * Lists the member's orders filtered by state, with an empty view and a retry view for when there
 * is no network. initData derives the state sent to the server from the title extra, and initView
 * sets up the list. onResume calls loadOrders, so it makes the first load as well as a reload
 * every time the screen comes back. loadOrders reads the credentials from UserInfoStore on each
 * call, encrypts the request and hands the reply to showOrders, which swaps in a new adapter.
 */
package com.belrozo.yuanpei.activitys.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.UserOrderAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.UserOrderEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The member's orders in the state named by the "name" extra (an R.array.user_order_state title,
 * or R.string.user_all_order for all). Reloads on resume, so a paid order changes its state.
 */
public class MyOrderActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private View emptyView, errorView;

    /**
     * name is the title shown on screen; state is the value the server receives, derived once in
     * initData.
     */
    private String name, state;

    @Override
    public void initData(Bundle savedInstanceState) {
        name = getIntent().getStringExtra("name");
        if (name == null) {
            name = getStringRes(R.string.user_all_order);
        }
        // Example: with no extra, name becomes the all-orders string and state is empty, meaning
        // no filter. A state title passed as the extra is sent unchanged as state.
        state = name.equals(getStringRes(R.string.user_all_order)) ? "" : name;
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_my_order);
        setTitleVisible(true);
        setTitleText(name);

        recyclerView = findViewById(R.id.rv_order);
        emptyView = findViewById(R.id.tv_no_order);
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
        // Retries after a network error; loadOrders shows this same view again if the network is
        // still missing.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrders();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrders();
    }

    /**
     * Makes exactly one of the list, the empty text and the error view visible.
     */
    private void showOnly(View view) {
        recyclerView.setVisibility(view == recyclerView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(view == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(view == errorView ? View.VISIBLE : View.GONE);
    }

    private void loadOrders() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showOnly(errorView);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
            return;
        }
        UserInfoStore store = UserInfoStore.getInstance(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        // Read on every load rather than once, so the request always uses the account that is
        // currently stored.
        params.put("username", store.getUserName());
        params.put("password", store.getPassword());
        params.put("state", state);
        String data = "";
        try {
            // If encryption throws, the stack trace is printed and the request is still sent with
            // data left empty.
            data = CryptoUtil.getInstance().encrypt(new JSONObject(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        ApiClient.getTradeList(data, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                showOrders(result);
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * An unparsable reply counts as no orders. Each successful load builds a new UserOrderAdapter,
     * so a reload after payment shows the new states instead of patching the old rows.
     */
    private void showOrders(String result) {
        List<UserOrderEntity> orders;
        try {
            orders = JsonUtils.fromJsonArray(result, UserOrderEntity.class);
        } catch (Exception e) {
            orders = null;
        }
        if (orders == null || orders.isEmpty()) {
            showOnly(emptyView);
            return;
        }
        showOnly(recyclerView);
        recyclerView.setAdapter(new UserOrderAdapter(this, orders));
    }
}
