/*
 * Shows one order: the header comes from the intent extras and the order lines come from a
 * tradeDetail request. initData copies the extras. initView writes state, time and delivery into
 * their text views and sets up the list. initListener starts the single loadDetail call, and
 * showLines either fills the list or shows the empty text. Because the header is set from extras,
 * it appears even when the request fails.
 */
package com.belrozo.yuanpei.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.OrderDetailAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.OrderDetailEntity;
import com.belrozo.yuanpei.util.JsonUtils;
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
 * One order: state, time and delivery from the extras (UserOrderAdapter), lines from tradeDetail.
 */
public class OrderDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Copied once from the extras. The state extra key is states, and delivery uses the keys
     * deliver_no and deliver_name.
     */
    private String tradeId, state, time, deliverNo, deliverName;

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        tradeId = intent.getStringExtra("tradeId");
        state = intent.getStringExtra("states");
        time = intent.getStringExtra("time");
        deliverNo = intent.getStringExtra("deliver_no");
        deliverName = intent.getStringExtra("deliver_name");
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_order_detail);
        setTitleVisible(true);
        setTitleText(getStringRes(R.string.order_detail_title));

        ((TextView) findViewById(R.id.tv_state)).setText(getStringRes(R.string.order_detail_state) + nonNull(state));
        ((TextView) findViewById(R.id.tv_time)).setText(getStringRes(R.string.order_detail_time) + nonNull(time));
        // A missing or empty delivery number shows the no-delivery text. Otherwise two lines are
        // shown: the name label with the delivery name (empty if missing), then the number label
        // with the number.
        TextView deliverView = findViewById(R.id.tv_deliver);
        if (TextUtils.isEmpty(deliverNo)) {
            deliverView.setText(getStringRes(R.string.order_detail_no_deliver));
        } else {
            deliverView.setText(getStringRes(R.string.order_detail_deliver_name) + nonNull(deliverName) + "\n"
                    + getStringRes(R.string.order_detail_deliver_no) + deliverNo);
        }
        recyclerView = findViewById(R.id.rv_order_detail);
        emptyView = findViewById(R.id.tv_no_detail);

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
        // The lines are loaded once, when the screen is set up; nothing reloads them on resume.
        loadDetail();
    }

    /**
     * Keeps a missing extra from being shown as the text null after its label.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private void loadDetail() {
        UserInfoStore store = UserInfoStore.getInstance(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("username", store.getUserName());
        params.put("password", store.getPassword());
        // tradeId comes from the extra; the request also carries the stored user name and
        // password.
        params.put("tradeId", tradeId);
        String data = "";
        try {
            // If encryption throws, the stack trace is printed and the request is still sent with
            // data left empty.
            data = CryptoUtil.getInstance().encrypt(new JSONObject(params).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        // On failure only a toast is shown, and the list and the empty text keep the visibility
        // they have in the layout.
        ApiClient.getTradeDetail(data, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                showLines(result);
            }

            @Override
            public void onFailure(String message) {
                LoadingDialog.dismiss();
                ToastUtils.show(message);
            }
        });
    }

    /**
     * After a reply, exactly one of the list and the empty text is visible. A parse error counts
     * as no lines, and an adapter is built only when there are lines.
     */
    private void showLines(String result) {
        List<OrderDetailEntity> lines;
        try {
            lines = JsonUtils.fromJsonArray(result, OrderDetailEntity.class);
        } catch (Exception e) {
            lines = null;
        }
        boolean empty = lines == null || lines.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            recyclerView.setAdapter(new OrderDetailAdapter(this, lines));
        }
    }
}
