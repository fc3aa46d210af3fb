/*
 * Changes the logged-in user's password. Submitting checks the fields locally, including that the
 * old password matches the one stored in UserInfoStore and that the new one differs. It then sends
 * UserName, Password and NewPassword as encrypted JSON through ApiClient.changePassword. A plain
 * "1" reply clears the fields, stores the new password and opens a success dialog that logs the
 * user out to the login screen. Any other reply text is shown as a toast.
 */
package com.belrozo.yuanpei.activitys.user;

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
import com.belrozo.yuanpei.util.CacheUtil;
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
 * 修改密码界面 
 */
public class ChangePassActivity extends BaseActivity {
	
	private EditText oldPassEdit, newPassEdit, confirmPassEdit;
	private TextView submitView;
	private LinearLayout rootLayout;
	/**
	 * userName is read once in initData; savedPassword is re-read from the store on every submit.
	 */
	private String savedPassword, userName;
	private Map<String, String> requestParams;

	@Override
	public void initData(Bundle savedInstanceState) {
		requestParams = new HashMap<String, String>();
		userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
	}
	
	@Override
	public void initView() {
		inflateContent(R.layout.activity_change_pass);
		setTitleVisible(true);
		setTitleText(getStringRes(R.string.change_pass_title));
		
		oldPassEdit = findViewById(R.id.et_old_pass);
		newPassEdit = findViewById(R.id.et_new_pass);
		confirmPassEdit = findViewById(R.id.et_comfire_pass);
		submitView = findViewById(R.id.tv_sure);
		rootLayout = findViewById(R.id.ll_whole);
		
		setListeners();
	}

	private void setListeners() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitChangePass();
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
	 * Order: empty checks, old password match, lengths, confirm match, then old equals new. The
	 * first failure shows its toast and returns.
	 */
	private void submitChangePass() {
		final String oldPass = oldPassEdit.getText().toString().trim();
		final String newPass = newPassEdit.getText().toString().trim();
		String confirmPass = confirmPassEdit.getText().toString().trim();
		
		savedPassword = UserInfoStore.getInstance(getApplicationContext()).getPassword();
		if(TextUtils.isEmpty(oldPass)) {
			ToastUtils.show(getStringRes(R.string.change_pass_old_pass_not_null));
			return;
		}
		
		if(TextUtils.isEmpty(newPass)) {
			ToastUtils.show(getStringRes(R.string.change_pass_new_pass_not_null));
			return;
		}
				
		if(TextUtils.isEmpty(confirmPass)) {
			ToastUtils.show(getStringRes(R.string.regist_pass_dou_not_null));
			return;
		}
		
		// Compared locally against the stored value, so a wrong old password never reaches the
		// server. Example: stored "abc123", typed "abc124", gives change_pass_old_pass_error.
		if(!oldPass.equals(savedPassword)) {
			ToastUtils.show(getStringRes(R.string.change_pass_old_pass_error));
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
		
		// Example: old "123456" with new and confirm "123456" passes every earlier check and stops
		// here.
		if(oldPass.equals(newPass)) {
			ToastUtils.show(getStringRes(R.string.change_pass_old_new_same));
			return;
		}
		
		requestChangePass(userName, oldPass, newPass);
	}

	/**
	 * 请求修改密码api
	 * 
	 * @param userName
	 * @param oldPass
	 * @param newPass
	 */
	private void requestChangePass(String userName, String oldPass, final String newPass) {
		// The map is a field reused across submits; clearing it leaves exactly these three keys in
		// the request.
		requestParams.clear();
		requestParams.put("UserName", userName);
		requestParams.put("Password", oldPass);
		requestParams.put("NewPassword", newPass);
		JSONObject json = new JSONObject(requestParams);
		// If encryption throws, params stays empty and the request is still sent.
		String params = "";
		try {
			params = CryptoUtil.getInstance().encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiClient.changePassword(params, new ApiCallback() {
			
			@Override
			public void onSuccess(String result) {
				handleChangeResult(result, newPass);
			}
			
			@Override
			public void onFailure(String message) {
				// The failure message is shown as given.
				ToastUtils.show(message);
			}
		});
	}

	/**
	 * 处理返回的结果
	 * 
	 * @param result
	 * @param newPass
	 */
	private void handleChangeResult(String result, final String newPass) {
		// Unlike registration, the reply is compared as plain text without decrypting. A null or
		// empty reply is ignored.
		if(!TextUtils.isEmpty(result)) {
			if(result.equals("1")) {
				oldPassEdit.setText("");
				newPassEdit.setText("");
				confirmPassEdit.setText("");
				// The new password is saved before the dialog appears, so it is stored even if the
				// dialog is never confirmed.
				UserInfoStore.getInstance(getApplicationContext()).setPassword(newPass);
				new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setConfirmButton(getStringRes(R.string.wechat_know), new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						exitToLogin();
					}
				})
				.setTitleText(getStringRes(R.string.change_pass_success))
				.show();
			} else {
				// Any non-empty reply other than "1" is shown to the user word for word.
				ToastUtils.show(result);
			}
		}
	}

	/**
	 * 回到登录界面
	 */
	private void exitToLogin() {
		UserInfoStore.getInstance(getApplicationContext()).clear();
		CacheUtil.clearCache(ChangePassActivity.this);
		CartDatabase.getInstance(this).clear();
		startActivity(new Intent(ChangePassActivity.this, LoginActivity.class));
		AppEventBus.getInstance().post(2);
	}

	@Override
	public void initListener() {
	}
}
