/*
 * Shows the checkout screen for the rows in the local cart database, computes the displayed total
 * with freight, and submits the order to the server. initData reads the intent extras, the stored
 * user and the cart rows and builds productsJson, and initView then fills the totals from those
 * fields. initListener attaches the adapter and starts two requests, one filling the supplier line
 * and one prefilling the last used address. The delivery address lives in shared fields set either
 * by applyLastAddress or by the ChooseAddressActivity result, and the visibility of the
 * add-address view records whether one is set. Pressing pay encrypts the order fields and posts
 * them; on a success reply it clears the cart and opens OrderPaymentActivity.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.classichu.lineseditview.LinesEditView;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.PerfectOrderAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.db.CartItem;
import com.belrozo.yuanpei.entity.AddressEntity;
import com.belrozo.yuanpei.entity.PayOrderEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfectOrderActivity extends BaseActivity {

    private TextView yunfeiView;
    private TextView totalPriceView;
    private LinearLayout goPayLayout;
    private TextView addAddressView;
    private RelativeLayout infoLayout;
    private TextView linkmanView;
    private TextView phoneView;
    private TextView addressView;
    private TextView anewView;
    private RecyclerView recyclerView;
    private LinesEditView remarkEdit;
    private TextView yunfeiDesView;
    private ImageView backView;
    private TextView supplierView;

    /**
     * Price, freight and title arrive as strings in the launching intent; initView parses price as
     * a float and freight as an int.
     */
    private String price;
    private String yunfei;
    private String title;
    private boolean isGuest;
    private String username;
    private String password;

    /**
     * Request code used by both address buttons; onActivityResult copies address fields only for
     * this code.
     */
    private final int REQUEST_ADDRESS = 100;
    /**
     * orderParams, supplierParams and addressParams are reused for each request and cleared before
     * being filled, so no key from an earlier call carries into the next.
     */
    private Map<String, String> orderParams;
    /**
     * The address fields below are written by applyLastAddress or onActivityResult and read by
     * submitOrder.
     */
    private String address;
    private String zipCode;
    private String province;
    private String city;
    private String linkman;
    private String phone;
    private String addressId;
    /**
     * Holds one entry per cart row, in the order queryAll returns them, each with the product id
     * as pid and the quantity as sumns; submitOrder sends it as the xiangqing field.
     */
    private JSONArray productsJson = new JSONArray();
    private List<CartItem> cartItems;
    private PerfectOrderAdapter adapter;
    private Map<String, String> supplierParams;
    private Map<String, String> addressParams;
    private List<AddressEntity> addresses;
    private List<PayOrderEntity> payOrders;
    private AlertDialog resultDialog;
    /**
     * Goods plus freight as shown to a non-guest, and passed on as total_price to the payment
     * screen.
     */
    float totalAmount = 0;

    /**
     * Must run before initView, which reads price, yunfei, title and isGuest from the fields set
     * here. The guest check calls equals on the stored user type, so getUserType must not return
     * null.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        payOrders = new ArrayList<>();
        Intent intent = getIntent();
        orderParams = new HashMap<>();
        supplierParams = new HashMap<>();
        addressParams = new HashMap<>();
        price = intent.getStringExtra("price");
        yunfei = intent.getStringExtra("yunfei");
        title = intent.getStringExtra("title");
        username = UserInfoStore.getInstance(getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getApplicationContext()).getPassword();
        isGuest = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));
        cartItems = CartDatabase.getInstance(this).queryAll();
        if (cartItems != null && cartItems.size() > 0) {
            // Putting at index i keeps productsJson in the same order as cartItems; a
            // JSONException skips only that row.
            for (int i = 0; i < cartItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pid", cartItems.get(i).getProductId());
                    jsonObject.put("sumns", cartItems.get(i).getQuantity());
                    productsJson.put(i, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Guests see a no-freight note and the goods price alone. For everyone else, freight is added
     * only when goods cost less than 1500: goods 1000 with freight "20" shows 1020.00, while goods
     * 1600 shows 1600.00 with the freight waived. Integer.parseInt means yunfei must be
     * whole-number text, while a missing price counts as 0.
     */
    @Override
    public void initView() {
        inflateContent(R.layout.activity_perfect_order);
        setTitleVisible(false);
        setFunctionVisible(View.GONE);
        setStatusBarColor(Color.parseColor("#333333"));

        yunfeiView = findViewById(R.id.tv_yunfei);
        totalPriceView = findViewById(R.id.tv_total_price);
        goPayLayout = findViewById(R.id.ll_go_pay);
        addAddressView = findViewById(R.id.tv_add_address);
        infoLayout = findViewById(R.id.rl_information);
        linkmanView = findViewById(R.id.tv_linkman);
        phoneView = findViewById(R.id.tv_phone);
        addressView = findViewById(R.id.tv_address);
        anewView = findViewById(R.id.tv_anew);
        recyclerView = findViewById(R.id.rv_perfect_product);
        remarkEdit = findViewById(R.id.et_remark);
        yunfeiDesView = findViewById(R.id.tv_yunfei_des);
        backView = findViewById(R.id.iv_perfect_back);
        supplierView = findViewById(R.id.tv_supplier);

        DecimalFormat df = new DecimalFormat("#0.00");
        if (isGuest) {
            yunfeiDesView.setText(getStringRes(R.string.perfect_order_no_yunfei));
            yunfeiView.setVisibility(View.GONE);
            totalPriceView.setText(getStringRes(R.string.perfect_order_total_des) + df.format(price != null ? Float.parseFloat(price) : 0F) + getStringRes(R.string.perfect_order_yuan));
        } else {
            yunfeiDesView.setText(title);
            // Non-guests get the title extra as the freight description, followed by the freight
            // amount in yuan.
            yunfeiView.setText(getStringRes(R.string.perfect_order_yunfei_des) + yunfei + getStringRes(R.string.perfect_order_yuan));
            float goodsPrice = 0;
            if (price != null) {
                goodsPrice = Float.parseFloat(price);
            }
            if (goodsPrice < 1500) {
                totalAmount = goodsPrice + Integer.parseInt(yunfei);
            } else {
                totalAmount = goodsPrice;
            }
            totalPriceView.setText(df.format(totalAmount) + getStringRes(R.string.perfect_order_yuan));
        }

        // Only layout and dividers are set here; the adapter is attached later in initListener
        // once cart rows are known.
        setupRecycler();
        bindListeners();
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 1, R.color.lightgray));
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        goPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoPay();
            }
        });
        // Both the add-address prompt and the re-choose link open the same picker under
        // REQUEST_ADDRESS, and the picked address lands in onActivityResult.
        addAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PerfectOrderActivity.this, ChooseAddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
            }
        });

        anewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerfectOrderActivity.this, ChooseAddressActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS);
            }
        });
    }

    /**
     * The add-address prompt stays visible until an address has been applied, so its visibility
     * serves as the has-address check before submitting.
     */
    private void onGoPay() {
        if (addAddressView.getVisibility() == View.VISIBLE) {
            ToastUtils.show(getStringRes(R.string.perfect_order_choose_address));
            return;
        }

        submitOrder();
    }

    /**
     * Builds a flat map of order fields and wraps its JSON in square brackets so a one-element
     * array is sent. It encrypts that text and posts it behind a loading dialog that both
     * callbacks dismiss. Guests submit under fixed credentials instead of the stored ones.
     * totalmoney carries the goods price from the intent rather than totalAmount.
     */
    private void submitOrder() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // Clearing first drops every key from a previous attempt, such as after a failed
            // submit.
            orderParams.clear();
            if (isGuest) {
                orderParams.put("password", "GUEST_PASSWORD");
                orderParams.put("username", "testuser");
            } else {
                orderParams.put("password", password);
                orderParams.put("username", username);
            }
            orderParams.put("address", address);
            orderParams.put("zipcode", zipCode);
            orderParams.put("linkman", linkman);
            orderParams.put("totalmoney", price);
            orderParams.put("province", province);
            orderParams.put("city", city);
            orderParams.put("phone", phone);
            orderParams.put("ordermark", remarkEdit.getContentText());
            orderParams.put("xiangqing", productsJson.toString());
            orderParams.put("system", "android");
            orderParams.put("receivingInfoId", addressId);
            JSONObject jsonObject = new JSONObject(orderParams);
            String data = "";
            try {
                data = CryptoUtil.getInstance().encrypt("[" + jsonObject.toString() + "]");
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoadingDialog.show(this, getStringRes(R.string.common_isloading));
            ApiClient.submitOrder(data, new ApiCallback() {
                @Override
                public void onSuccess(final String result) {
                    LoadingDialog.dismiss();
                    handleSubmitResponse(result);
                }

                @Override
                public void onFailure(final String message) {
                    LoadingDialog.dismiss();
                    ToastUtils.show(message);
                }
            });
        } else {
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
        }
    }

    /**
     * Only the first returned entry is read. Success is an exact match of retstr against a string
     * resource. The out-of-stock case is matched on retstr starting with its marker. Anything
     * else, including an empty body or empty list, shows the generic failure toast.
     */
    private void handleSubmitResponse(String result) {
        if (result != null && result.length() > 0) {
            payOrders = JsonUtils.fromJsonArray(result, PayOrderEntity.class);
            if (payOrders != null && payOrders.size() > 0) {
                if (payOrders.get(0).getRetstr().equals(getStringRes(R.string.perfect_order_submit_success))) {
                    //提交成功
                    CartDatabase.getInstance(this).clear();
                    // The creation time is the device clock when the reply is handled, formatted
                    // as year/month/day with 24-hour time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date now = new Date();
                    Intent intent = new Intent(this, OrderPaymentActivity.class);
                    intent.putExtra("tradeId", payOrders.get(0).getTradid());
                    intent.putExtra("order", payOrders.get(0).getTradestrId());
                    intent.putExtra("pro_price", price);
                    intent.putExtra("yun_price", yunfei);
                    intent.putExtra("createtime", sdf.format(now));
                    // total_price is the float turned into text by concatenation, so 1020 becomes
                    // "1020.0" and not the two-decimal display form.
                    intent.putExtra("total_price", totalAmount + "");
                    startActivity(intent);
                    finish();
                } else if (payOrders.get(0).getRetstr().startsWith(getStringRes(R.string.perfect_order_no_cun_or_less))) {
                    //提交失败，有产品下架
                    showSubmitErrorDialog(payOrders.get(0).getRetstr());
                } else {
                    ToastUtils.show(getStringRes(R.string.perfect_order_submit_fail));
                }
            } else {
                ToastUtils.show(getStringRes(R.string.perfect_order_submit_fail));
            }
        } else {
            ToastUtils.show(getStringRes(R.string.perfect_order_submit_fail));
        }
    }

    /**
     * When the message holds the off-shelf marker, the text after the marker is split on commas
     * into a numbered list. For example, the marker followed by "A,B" becomes "1. A\n2. B\n".
     * String.split reads the marker as a regular expression. Without the marker the message is
     * shown unchanged.
     */
    private void showSubmitErrorDialog(String message) {
        StringBuffer result = new StringBuffer();
        if (message.contains(getStringRes(R.string.perfect_order_down_product))) {
            String[] productNames = message.split(getStringRes(R.string.perfect_order_down_product))[1].split(",");
            for (int i = 0; i < productNames.length; i++) {
                int j = i + 1;
                result.append(j + ". " + productNames[i] + "\n");
            }
        } else {
            result.append(message);
        }
        // resultDialog is kept in a field so the button listener can dismiss it.
        resultDialog = new AlertDialog.Builder(this)
                .setTitle(getStringRes(R.string.perfect_order_no_cun))
                .setMessage(result)
                .setPositiveButton(getStringRes(R.string.dialog_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resultDialog.dismiss();
                    }
                }).create();
        resultDialog.show();
    }

    /**
     * Any non-null result switches the screen to the filled address view before the request code
     * is checked. A picker that returns no data leaves the current address and the pay check as
     * they were.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            addAddressView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            switch (requestCode) {
                case REQUEST_ADDRESS:
                    linkman = data.getStringExtra("name");
                    phone = data.getStringExtra("phone");
                    address = data.getStringExtra("address");
                    zipCode = data.getStringExtra("zipCode");
                    province = data.getStringExtra("province");
                    city = data.getStringExtra("city");
                    addressId = data.getStringExtra("id");
                    linkmanView.setText(linkman);
                    phoneView.setText(phone);
                    addressView.setText(address);
                    break;
            }
        }
    }

    /**
     * Relies on recyclerView and the address views from initView. With no cart rows no adapter is
     * set, yet the address and supplier requests still run.
     */
    @Override
    public void initListener() {
        if (cartItems != null && cartItems.size() > 0) {
            adapter = new PerfectOrderAdapter(this, cartItems);
            recyclerView.setAdapter(adapter);
        }
        loadLastAddress();
        loadSupplier();
    }

    /**
     * Sends the encrypted user name on its own. The reply is shown after a prefix, and the default
     * company line is used when the reply is null or empty, since TextUtils.isEmpty treats both
     * alike.
     */
    private void loadSupplier() {
        supplierParams.clear();
        String data = "";
        supplierParams.put("userName", username);
        JSONObject jsonObject = new JSONObject(supplierParams);
        try {
            data = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.fetchSupplier(data, new ApiCallback() {
            @Override
            public void onSuccess(final String supplierName) {
                if (!TextUtils.isEmpty(supplierName)) {
                    supplierView.setText(getStringRes(R.string.supplier_des) + supplierName);
                } else {
                    supplierView.setText(getStringRes(R.string.supplier_des_company));
                }
            }

            @Override
            public void onFailure(final String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Asks for the most recently used address with action "last". This reply comes back encrypted,
     * unlike the order reply, and applyLastAddress decrypts it before parsing.
     */
    private void loadLastAddress() {
        addressParams.clear();
        String data = "";
        addressParams.put("username", username);
        addressParams.put("action", "last");
        JSONObject jsonObject = new JSONObject(addressParams);
        try {
            data = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.fetchLastAddress(data, new ApiCallback() {
            @Override
            public void onSuccess(final String result) {
                applyLastAddress(result);
            }

            @Override
            public void onFailure(final String message) {
                ToastUtils.show(message);
            }
        });
    }

    /**
     * Takes the first address in the decrypted list and fills the same fields and views as
     * onActivityResult. A decryption or parse error is caught and leaves the prompt showing, so
     * pay stays blocked until the user picks an address.
     */
    private void applyLastAddress(String result) {
        if (result != null && result.length() > 0) {
            try {
                addresses = JsonUtils.fromJsonArray(CryptoUtil.getInstance().decrypt(result), AddressEntity.class);
                if (addresses != null && addresses.size() > 0) {
                    addAddressView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    AddressEntity addressEntity = addresses.get(0);
                    linkman = addressEntity.getLinkMan();
                    phone = addressEntity.getPhone();
                    address = addressEntity.getReceivingAddress();
                    // No zip code is read from the entity, so the zipcode field is sent blank for
                    // a prefilled address.
                    zipCode = "";
                    province = addressEntity.getProvince();
                    city = addressEntity.getCity();
                    addressId = addressEntity.getID();
                    linkmanView.setText(linkman);
                    phoneView.setText(phone);
                    addressView.setText(address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
