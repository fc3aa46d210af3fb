/*
 * Shows an order's number, creation time, freight and total from the launching Intent, and offers
 * two ways to pay. The WeChat route asks the server for pay parameters for tradeId, decrypts the
 * reply with CryptoUtil into a JSON array, signs each entry's fields and hands a PayReq to the
 * WeChat SDK. The offline route forwards the order extras to OffLinePaymentActivity. Guest status
 * comes from UserInfoStore and only changes how freight is shown. An EventMessage with code 3
 * closes the screen.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.config.ApiUrls;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.WeChatParamsEntity;
import com.belrozo.yuanpei.util.HashUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class OrderPaymentActivity extends BaseActivity {
    /**
     * 订单编号
     */
    private String order;
    private TextView tvOrderNum;
    /**
     * Read from the camelCase "tradeId" extra but passed on to OffLinePaymentActivity as
     * "tradeid".
     */
    private String tradeId;
    /**
     * 创建时间
     */
    private String createTime;
    private TextView tvCreateTime;
    private String yunPrice;
    private TextView tvYunfei;
    /**
     * 总价
     */
    private String totalPrice;
    private TextView tvTotalPrice;
    /**
     * 微信支付
     */
    private LinearLayout llWechat;
    /**
     * 线下支付
     */
    private LinearLayout llUnderline;
    private ImageView ivBack;
    /**
     * The goods amount: total minus freight, or the total alone when freight is empty. Float is
     * used, so values such as 0.1 are not exact.
     */
    private float payAmount;
    /**
     * Always two decimals with at least one integer digit: 99.5 becomes "99.50" and 0.5 becomes
     * "0.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.00");
    private boolean isGuest;
    private String userToken;
    private String userId;
    /**
     * The wx fields below are overwritten by every JSON entry, so after the loop they hold the
     * last entry's values.
     */
    private String wxAppId;
    private String wxPartnerId;
    private String wxPrepayId;
    private String wxPackage;
    private String wxNonceStr;
    private String wxTimeStamp;
    private String wxSign;
    /**
     * Reused for each entry and cleared first, so a signature only covers the entry being sent.
     */
    private List<WeChatParamsEntity> wxParams;
    private IWXAPI wxApi;

    @Override
    public void initData(Bundle savedInstanceState) {
        wxParams = new ArrayList<>();
        Intent intent = getIntent();
        tradeId = intent.getStringExtra("tradeId");
        order = intent.getStringExtra("order");
        yunPrice = intent.getStringExtra("yun_price");
        totalPrice = intent.getStringExtra("total_price");
        createTime = intent.getStringExtra("createtime");
        userToken = UserInfoStore.getInstance(getApplicationContext()).getToken();
        userId = UserInfoStore.getInstance(getApplicationContext()).getUserId();
        // Guest status is an exact match against the localized common_youke string; getUserType
        // must return non-null or equals throws.
        isGuest = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));
        // The SDK handle is created without an app id and then registered with ApiUrls.wechatAppId
        // before any request is sent.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        //将应用的appId注册到微信
        wxApi.registerApp(ApiUrls.wechatAppId);
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_order_payment);
        setTitleVisible(false);
        setFunctionVisible(View.GONE);
        setStatusBarColor(Color.parseColor("#333333"));
        tvOrderNum = findViewById(R.id.tv_order_num);
        tvCreateTime = findViewById(R.id.tv_create_time);
        tvYunfei = findViewById(R.id.tv_yunfei);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        llWechat = findViewById(R.id.ll_wechat);
        llUnderline = findViewById(R.id.ll_underline);
        ivBack = findViewById(R.id.iv_pay_back);

        tvOrderNum.setText(order);
        // Float.parseFloat throws on a null or non-numeric total. With total "100.00" and freight
        // "10", payAmount is 90.0.
        if (TextUtils.isEmpty(yunPrice)) {
            payAmount = Float.parseFloat(totalPrice);
        } else {
            payAmount = Float.parseFloat(totalPrice) - Float.parseFloat(yunPrice);
        }
        tvCreateTime.setText(createTime);
        // Guests always see the no-freight text, even when a freight value was passed in.
        if (!isGuest) {
            if (TextUtils.isEmpty(yunPrice)) {
                tvYunfei.setText(getStringRes(R.string.payment_no_yunfei));
            } else {
                tvYunfei.setText(yunPrice + getStringRes(R.string.payment_unit));
            }
        } else {
            tvYunfei.setText(getStringRes(R.string.payment_no_yunfei));
        }
        // For example, a total of "99.5" is shown as "¥99.50".
        if (!TextUtils.isEmpty(totalPrice)) {
            tvTotalPrice.setText("¥" + priceFormat.format(Float.parseFloat(totalPrice)));
        }
        bindListeners();
    }

    private void bindListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayment();
            }
        });
        llUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转线下支付
                Intent intent = new Intent(OrderPaymentActivity.this, OffLinePaymentActivity.class);
                intent.putExtra("tradeid", tradeId);
                intent.putExtra("orderId", order);
                intent.putExtra("total_price", totalPrice);
                intent.putExtra("yun_price", yunPrice);
                startActivity(intent);
            }
        });
    }

    private void requestPayment() {
        // Any failure message from the server is shown as a toast; success goes straight to
        // launchWechatPay.
        ApiClient.getPayParams(tradeId, "1",
                new ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        launchWechatPay(result);
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.show(message);
                    }
                });
    }

    /**
     * An empty reply is ignored. The reply is decrypted, parsed as a JSON array, and one PayReq is
     * sent per element. Any exception, such as a decrypt failure or a missing key, is only
     * printed, stops the remaining entries, and shows the user nothing.
     */
    private void launchWechatPay(String result) {
        if (result != null && result.length() > 0) {
            try {
                String temp = CryptoUtil.getInstance().decrypt(result);
                JSONArray jsonArray = new JSONArray(temp);
                for (int i = 0; i < jsonArray.length(); i++) {
                    wxAppId = jsonArray.getJSONObject(i).getString("appId");
                    wxPartnerId = jsonArray.getJSONObject(i).getString("partnerId");
                    wxPrepayId = jsonArray.getJSONObject(i).getString("prepayId");
                    wxPackage = jsonArray.getJSONObject(i).getString("package");
                    wxNonceStr = jsonArray.getJSONObject(i).getString("nonceStr");
                    wxTimeStamp = jsonArray.getJSONObject(i).getString("timeStamp");
                    wxParams.clear();
                    // Keys are lowercase and added in ascending order (appid, noncestr, package,
                    // partnerid, prepayid, timestamp); buildSignString joins them in list order.
                    wxParams.add(new WeChatParamsEntity("appid", wxAppId));
                    wxParams.add(new WeChatParamsEntity("noncestr", wxNonceStr));
                    wxParams.add(new WeChatParamsEntity("package", wxPackage));
                    wxParams.add(new WeChatParamsEntity("partnerid", wxPartnerId));
                    wxParams.add(new WeChatParamsEntity("prepayid", wxPrepayId));
                    wxParams.add(new WeChatParamsEntity("timestamp", wxTimeStamp));
                    wxSign = buildSignString(wxParams);
                    //开始向微信发起请求
                    PayReq payReq = new PayReq();
                    payReq.sign = wxSign;
                    payReq.appId = wxAppId;
                    payReq.partnerId = wxPartnerId;
                    payReq.prepayId = wxPrepayId;
                    payReq.packageValue = wxPackage;
                    payReq.nonceStr = wxNonceStr;
                    payReq.timeStamp = wxTimeStamp;
                    // The payment outcome does not come back here. The screen stays open until an
                    // EventMessage with code 3 arrives.
                    wxApi.sendReq(payReq);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage message) {
        if (message.getCode() == 3) {
            finish();
        }
    }

    @Override
    public void initListener() {

    }

    /**
     * Joins the pairs as "name=value&" in list order, for example
     * "appid=A&noncestr=N&…&timestamp=T&", then appends "key=" and the fixed key text. It digests
     * the whole string with HashUtils and uppercases the result. The count and each partial string
     * are also printed to standard output.
     */
    private String buildSignString(List<WeChatParamsEntity> params) {
        System.out.println(params.size());
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            str.append(params.get(i).getName());
            str.append('=');
            str.append(params.get(i).getValue());
            str.append('&');
            System.out.println("123" + "  " + str.toString());
        }
        str.append("key=");
        str.append("YOUR_WECHAT_API_KEY");
        String appSign = HashUtils.digest(str.toString()).toUpperCase();
        return appSign;
    }
}
