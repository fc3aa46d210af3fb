/*
 * Loads the user's saved addresses from the server and returns the one tapped to the caller.
 * initListener calls refreshAddresses, which shows an error image when there is no network and
 * otherwise calls requestAddresses; the encrypted response is decrypted and parsed in
 * handleAddressResponse, which either builds a new AddressAdapter or shows the empty image.
 * Tapping a row goes through returnSelectedAddress, which puts the address fields into an Intent,
 * sets result 100 and finishes. The add button opens AddAddressActivity, and a result carrying an
 * Intent for that request reloads the list.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.AddressAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.AddressEntity;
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
 * description: 选择订单的收货地址
 */

public class ChooseAddressActivity extends BaseActivity {

    private RecyclerView addressList;
    private ImageView backButton;
    private TextView addButton;
    private ImageView errorImage;
    private ImageView emptyImage;
    private AddressAdapter addressAdapter;
    private List<AddressEntity> addresses;
    private RelativeLayout rootLayout;
    private Map<String, String> requestParams;
    private String userName;
    private String userToken;
    /**
     * Set once in initData by comparing the stored user type with a string resource; it decides
     * which parameters requestAddresses sends.
     */
    private boolean isVisitor;
    private final int selectResultCode = 100;  // 地址列表选择地址回传
    /**
     * Equal in value to AddAddressActivity's success result code, but here it is only matched
     * against requestCode.
     */
    private final int addRequestCode = 101;  // 新增地址的requestCode

    @Override
    public void initData(Bundle savedInstanceState) {
        requestParams = new HashMap<>();
        userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
        userToken = UserInfoStore.getInstance(getApplicationContext()).getToken();
        isVisitor = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_choose_address);

        setTitleVisible(false);
        setFunctionVisible(View.GONE);

        addressList = findViewById(R.id.rv_choose_address);
        errorImage = findViewById(R.id.iv_error_internet);
        emptyImage = findViewById(R.id.iv_no_product);
        addButton = findViewById(R.id.tv_add);
        backButton = findViewById(R.id.iv_choose_add_back);
        rootLayout = findViewById(R.id.rl_whole);

        setupRecycler();
        bindListeners();
    }

    /**
     * Sets up the list's vertical layout and dividers.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Dividers come from a drawable, drawn between rows of the vertical list.
        addressList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_7));
        addressList.setLayoutManager(layoutManager);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseAddressActivity.this, AddAddressActivity.class);
                startActivityForResult(intent, addRequestCode);
            }
        });

        // The network error image doubles as a retry button and runs the same check as the first
        // load.
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAddresses();
            }
        });
    }

    @Override
    public void initListener() {
        // The first load goes through the network check rather than calling requestAddresses
        // directly.
        refreshAddresses();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddAddressActivity supplies a non-null Intent only after a successful save; finishing it
        // with back leaves data null, so the list is not reloaded. The reload calls
        // requestAddresses directly and skips the network check.
        if (data != null) {
            switch (requestCode) {
                case addRequestCode:
                    requestAddresses();
                    break;
            }
        }
    }

    /**
     * Only the list or the error image is shown afterwards, never the empty image; the empty state
     * is decided later from the response.
     */
    private void refreshAddresses() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            addressList.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            requestAddresses();
        } else {
            addressList.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
        }
    }

    private void requestAddresses() {
        String jsonParams = "";
        requestParams.clear();
        // Visitors send a fixed pass name, pass and type "2" instead of a user name; other users
        // send their user name with action "all".
        if (isVisitor) {
            // 游客账号
            requestParams.put("passPass", "VISITOR_PASS_PLACEHOLDER");
            requestParams.put("passName", "testuser");
            requestParams.put("type", "2");
        } else {
            // 普通用户
            requestParams.put("username", userName);
            requestParams.put("action", "all");
        }

        JSONObject jsonObject = new JSONObject(requestParams);
        try {
            jsonParams = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog is shown before the call and dismissed in both callbacks, so it
        // closes on success and on failure.
        LoadingDialog.show(this, getStringRes(R.string.common_isloading));
        ApiClient.getAddressList(jsonParams, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                handleAddressResponse(result);
            }

            @Override
            public void onFailure(String errorStr) {
                LoadingDialog.dismiss();
                ToastUtils.show(errorStr);
            }
        });
    }

    /**
     * A null or empty response and an empty or null list both lead to the same empty state: white
     * background, list hidden, empty image shown. A non-empty list switches to the gray background
     * and gets a fresh adapter each time, replacing the previous one. Decrypt or parse errors are
     * only printed and leave the views as they were.
     */
    private void handleAddressResponse(String result) {
        if (result != null && result.length() > 0) {
            try {
                String decryptStr = CryptoUtil.getInstance().decrypt(result);
                addresses = JsonUtils.fromJsonArray(decryptStr, AddressEntity.class);
                if (addresses != null && addresses.size() > 0) {
                    addressList.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    rootLayout.setBackgroundResource(R.color.user_bg_gray);
                    addressAdapter = new AddressAdapter(ChooseAddressActivity.this, addresses);
                    addressAdapter.setOnAddressSelectListener(new AddressAdapter.OnAddressSelectListener() {
                        @Override
                        public void onAddressSelected(String addressId, String linkMan, String receivingPhone, String receivingAddress, String postCode, String province, String city) {
                            returnSelectedAddress(addressId, linkMan, receivingPhone, receivingAddress, postCode, province, city);
                        }
                    });
                    addressList.setAdapter(addressAdapter);
                } else {
                    rootLayout.setBackgroundResource(R.color.white);
                    addressList.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rootLayout.setBackgroundResource(R.color.white);
            addressList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The caller reads the address back from the extras "id", "name", "phone", "address",
     * "zipCode", "province" and "city", with result code 100.
     */
    private void returnSelectedAddress(String addressId, String linkMan, String receivingPhone, String receivingAddress,
                                       String postCode, String province, String city) {
        Intent intent = new Intent();
        intent.putExtra("id", addressId);
        intent.putExtra("name", linkMan);
        intent.putExtra("phone", receivingPhone);
        intent.putExtra("address", receivingAddress);
        intent.putExtra("zipCode", postCode);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        setResult(selectResultCode, intent);
        finish();
    }

}
