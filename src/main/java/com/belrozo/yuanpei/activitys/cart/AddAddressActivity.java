/*
 * Collects a new delivery address (province and city from a wheel picker, street address, contact
 * name and phone), checks the phone with the server, then saves the address and closes. A tap on
 * the confirm view runs submitForm, which reads and trims the four fields, stops at the first
 * empty one with a toast, and otherwise calls verifyPhone. That encrypted request ends in
 * handleVerifyResult, which on a "1" result calls saveAddress, and handleSaveResult then sets
 * result code 101 and finishes. The province and city sent to the server are the names stored by
 * the picker callback, so the province field's text is only checked for being non-empty.
 */
package com.belrozo.yuanpei.activitys.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.VerifyPhoneNumberEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description: 新增地址页面
 */

public class AddAddressActivity extends BaseActivity {

    private TextView sureView;
    private EditText linkmanEdit, phoneEdit, addressEdit, provinceEdit;
    /**
     * Created with the activity but unusable until init(this) runs in initView, which happens
     * before any tap can open the picker.
     */
    private CityPickerView cityPicker = new CityPickerView();
    /**
     * Both maps are reused for every request and cleared first, so no keys from an earlier attempt
     * leak into the next body.
     */
    private Map<String, String> verifyParams;
    private Map<String, String> saveParams;
    private VerifyPhoneNumberEntity verifyResult;
    /**
     * Set only in the picker's onSelected callback; these, not the province field's text, are what
     * saveAddress sends.
     */
    private String provinceName;
    private String cityName;
    /**
     * Returned on a successful save together with a non-null Intent; the non-null Intent is what
     * makes ChooseAddressActivity reload its list.
     */
    private final int addressResultCode = 101;
    /**
     * Read once in initData and sent as UserName with every save.
     */
    private String userName;

    // Data about the saved address
    private String linkmanText;

    /**
     * Like its neighbours, written by submitForm and read again inside the asynchronous verify
     * callback, so the values saved are those from the latest submit.
     */
    private String phoneText;

    private String addressText;

    private String provinceText;


    @Override
    public void initView() {
        inflateContent(R.layout.activity_add_address);
        setTitleVisible(true);
        setTitleText(getStringRes(R.string.add_address_title));

        // The picker needs this context before showCityPicker can configure and show it.
        cityPicker.init(this);
        provinceEdit = findViewById(R.id.et_province);
        addressEdit = findViewById(R.id.et_address);
        linkmanEdit = findViewById(R.id.et_linkman);
        phoneEdit = findViewById(R.id.et_phone);
        sureView = findViewById(R.id.tv_sure);

        bindListeners();
    }

    /**
     * Wires the back, province-field and confirm click handlers.
     */
    private void bindListeners() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        provinceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it does not stay open over the picker dialog.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(provinceEdit.getWindowToken(), 0);
                showCityPicker();
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        verifyParams = new HashMap<>();
        saveParams = new HashMap<>();
        userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
    }

    /**
     * Fields are checked in the order province, address, linkman, phone, and only the first empty
     * one is reported: with address and phone both blank, only the address message appears.
     * Because of trim, text made only of spaces counts as empty.
     */
    private void submitForm() {
        provinceText = provinceEdit.getText().toString().trim();
        addressText = addressEdit.getText().toString().trim();
        linkmanText = linkmanEdit.getText().toString().trim();
        phoneText = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(provinceText)) {
            ToastUtils.show(getStringRes(R.string.add_address_choose_city));
            return;
        }

        if (TextUtils.isEmpty(addressText)) {
            ToastUtils.show(getStringRes(R.string.add_address_address_null));
            return;
        }

        if (TextUtils.isEmpty(linkmanText)) {
            ToastUtils.show(getStringRes(R.string.add_address_linkman_null));
            return;
        }

        if (TextUtils.isEmpty(phoneText)) {
            ToastUtils.show(getStringRes(R.string.add_address_phone_null));
            return;
        }

        verifyPhone(phoneText);
    }

    // 调用接口验证号码是否可用
    private void verifyPhone(String phoneNumber) {
        verifyParams.clear();
        // The request body is the encrypted form of a one-key JSON object holding the phone
        // number.
        verifyParams.put("PhoneNumber", phoneNumber);
        JSONObject jsonObject = new JSONObject(verifyParams);
        String jsonParams = "";
        try {
            jsonParams = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.verifyPhoneNumber(jsonParams, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                handleVerifyResult(result);
            }

            @Override
            public void onFailure(String errorStr) {
                ToastUtils.show(errorStr);
            }
        });
    }

    /**
     * An empty response is ignored without a message. Otherwise the text is decrypted and parsed;
     * only a result of "1" goes on to save, any other value shows the verify error toast, and a
     * null entity shows nothing. Decrypt or parse failures, and a null result field, throw inside
     * the try and are only printed.
     */
    private void handleVerifyResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                String decryptStr = CryptoUtil.getInstance().decrypt(result);
                verifyResult = JsonUtils.fromJson(decryptStr, VerifyPhoneNumberEntity.class);
                if (verifyResult != null) {
                    // The save uses the fields captured at submit time and the picker's
                    // provinceName and cityName.
                    if (verifyResult.getResult().equals("1")) {
                        // 保存当前用户收货地址
                        saveAddress(linkmanText, phoneText, provinceName, cityName, addressText);
                    } else {
                        ToastUtils.show(getStringRes(R.string.add_address_verify_phone_error));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 保存收货地址
    private void saveAddress(String linkManText, String receivingPhoneText, String provinceText,
                             String cityText, String addressDetailText) {
        // The provinceText parameter hides the field of the same name, so the value sent is
        // whatever the caller passes, here the picker's province name.
        saveParams.clear();
        saveParams.put("UserName", userName);
        saveParams.put("Province", provinceText);
        saveParams.put("City", cityText);
        saveParams.put("ReceivingAddress", addressDetailText);
        saveParams.put("LinkMan", linkManText);
        saveParams.put("Phone", receivingPhoneText);
        JSONObject jsonObject = new JSONObject(saveParams);
        String jsonParams = "";
        try {
            jsonParams = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.addAddress(jsonParams, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                handleSaveResult(result);
            }

            @Override
            public void onFailure(String errorStr) {
                ToastUtils.show(errorStr);
            }
        });
    }

    /**
     * The save response is compared directly with "1" without being decrypted, unlike the verify
     * response; an empty response does nothing and any other value shows the save-failed toast.
     */
    private void handleSaveResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("1")) {
                Intent intent = new Intent();
                // The Intent carries no extras; callers only need a non-null Intent to know a save
                // happened.
                setResult(addressResultCode, intent);
                finish();
            } else {
                ToastUtils.show(getStringRes(R.string.add_address_save_fail));
            }
        }
    }


    private void showCityPicker() {
        // PRO_CITY shows only province and city wheels, so no district is chosen; both wheels
        // start on the same default string resource, wrap around, and show five rows.
        CityConfig cityConfig = new CityConfig.Builder()
                .title(getStringRes(R.string.add_address_dialog_title))
                .titleTextSize(20)
                .titleTextColor("#585858")
                .confirmText(getStringRes(R.string.add_address_dialog_sure))
                .confirmTextSize(16)
                .cancelText(getStringRes(R.string.add_address_dialog_cancel))
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .showBackground(true)
                .visibleItemsCount(5)
                .province(getStringRes(R.string.add_address_dialog_tacit))
                .city(getStringRes(R.string.add_address_dialog_tacit))
                .provinceCyclic(true)
                .cityCyclic(true)
                .drawShadows(false)
                .setLineHeigh(2)
                .setShowGAT(false)
                .build();
        // Config and listener are set again on each open, replacing the ones from the previous
        // open.
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                provinceName = province.getName();
                cityName = city.getName();
                // The field shows the two names joined by one space, for example "Guangdong
                // Shenzhen", which is what submitForm later checks for emptiness.
                provinceEdit.setText(province.getName() + " " + city.getName());
            }

            @Override
            public void onCancel() {
                // Cancelling keeps any earlier selection in the field and in provinceName and
                // cityName.
                super.onCancel();
            }
        });

        cityPicker.showCityPicker();
    }

}
