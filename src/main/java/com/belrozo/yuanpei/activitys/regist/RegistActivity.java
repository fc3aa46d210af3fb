/*
 * Registers a new account from a phone number and two password fields. Submitting runs local
 * checks, then puts the password and phone into a shared map, serializes it as JSON, encrypts it
 * and sends it through ApiClient.regist. The reply is decrypted and parsed into
 * VerifyPhoneNumberEntity; a result of "1" opens a success dialog whose button clears stored user
 * data, cache and cart, opens login and posts event 2. Tapping the root layout hides the keyboard.
 */
package com.belrozo.yuanpei.activitys.regist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.entity.VerifyPhoneNumberEntity;
import com.belrozo.yuanpei.util.CacheUtil;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity {
	
	private EditText phoneEdit, newPassEdit, confirmPassEdit;
	private TextView submitView;
	private LinearLayout rootLayout;
	/**
	 * Reused on every submit without clearing; the same two keys are overwritten each time, so it
	 * never holds more than PassWord and PhoneNumber.
	 */
	private Map<String, String> requestParams;
	/**
	 * Holds the last parsed register reply.
	 */
	private VerifyPhoneNumberEntity verifyResult;

	@Override
	public void initData(Bundle savedInstanceState) {
		requestParams = new HashMap<String, String>();
	}
	
	@Override
	public void initView() {
		inflateContent(R.layout.activity_regist);
		setTitleVisible(true);
		setTitleText(getStringRes(R.string.regist_title));
		
		phoneEdit = findViewById(R.id.et_phone);
		newPassEdit = findViewById(R.id.et_new_pass);
		confirmPassEdit = findViewById(R.id.et_comfire_pass);
		submitView = findViewById(R.id.tv_sure);
		rootLayout = findViewById(R.id.ll_whole);
		
		bindListeners();
	}

	private void bindListeners() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegist();
			}
		});
		
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if(view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0) ;
		} 
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns: empty fields,
	 * then length, then equality. Inputs are trimmed first, so " 12345 " counts as 5 characters
	 * and fails the length check. Likewise "abc"/"abd" stops at the length message before the
	 * mismatch check is reached.
	 */
	private void submitRegist() {
		String phoneNumber = phoneEdit.getText().toString().trim();
		String newPass = newPassEdit.getText().toString().trim();
		String confirmPass = confirmPassEdit.getText().toString().trim();
		
		if(TextUtils.isEmpty(phoneNumber)) {
			ToastUtils.show(getStringRes(R.string.regist_user_not_null));
			return;
		}
		
		if(TextUtils.isEmpty(newPass)) {
			ToastUtils.show(getStringRes(R.string.regist_pass_not_null));
			return;
		}
				
		if(TextUtils.isEmpty(confirmPass)) {
			ToastUtils.show(getStringRes(R.string.regist_pass_dou_not_null));
			return;
		}
				
		if(newPass.length() < 6) {
			ToastUtils.show(getStringRes(R.string.regist_pass_6));
			return;
		}
				
		if(confirmPass.length() < 6) {
			ToastUtils.show(getStringRes(R.string.regist_pass_6));
			return;
		}
				
		if(!confirmPass.equals(newPass)) {
			ToastUtils.show(getStringRes(R.string.regist_pass_not_same));
			return;
		}
		
		// The password is stored here and the phone in requestRegist; both must be in the map
		// before the JSON is built.
		requestParams.put("PassWord", newPass);
		requestRegist(phoneNumber);
	}

	private void requestRegist(String phoneNumber) {
		requestParams.put("PhoneNumber", phoneNumber);
		JSONObject json = new JSONObject(requestParams);
		// If encryption throws, params stays empty and the request is still sent.
		String params = "";
		try {
			params = CryptoUtil.getInstance().encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiClient.regist(params, new ApiCallback() {
			
			@Override
			public void onSuccess(String result) {
				handleRegistResponse(result);
			}
			
			@Override
			public void onFailure(String message) {
			}
		});
	}

	/**
	 * 对注册结果进行处理
	 * 
	 * @param result
	 */
	private void handleRegistResponse(String result) {
		// A null or empty reply is dropped without any message.
		if(!TextUtils.isEmpty(result)) {
			try {
				result = CryptoUtil.getInstance().decrypt(result);
				verifyResult = JsonUtils.fromJson(result, VerifyPhoneNumberEntity.class);
				if (verifyResult != null) {
					// Any value other than "1" shows the phone-verify error toast. A null result
					// field throws here and ends in the catch below.
					if (verifyResult.getResult().equals("1")) {
						new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setConfirmButton(getStringRes(R.string.wechat_know), new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
								exitToLogin();
							}
						}).setTitleText(getStringRes(R.string.regist_pass_success)).show();
					} else {
						ToastUtils.show(getResources().getString(R.string.add_address_verify_phone_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回到登录界面
	 */
	private void exitToLogin() {
		UserInfoStore.getInstance(getApplicationContext()).clear();
		CacheUtil.clearCache(RegistActivity.this);
		CartDatabase.getInstance(this).clear();
		startActivity(new Intent(RegistActivity.this, LoginActivity.class));
		AppEventBus.getInstance().post(2);
	}

	@Override
	public void initListener() {
	}
}
