/*
 * Settings screen. It shows the app name with its version and the current cache size, and wires
 * four rows. The version row asks Bugly's Beta to check for an upgrade. The cache row clears the
 * cache and redisplays the size. The change-password row opens ChangePassActivity. The exit row
 * logs out, directly for visitors or after a confirm dialog for other users. Logging out clears
 * user info, cache and cart, opens login and posts event 2.
 */
package com.belrozo.yuanpei.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.db.CartDatabase;
import com.belrozo.yuanpei.util.AppContext;
import com.belrozo.yuanpei.util.CacheUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.dialog.ConfirmDialog2;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.tencent.bugly.beta.Beta;

/**
 * 设置界面 
 */
public class ConfigActivity extends BaseActivity {
	
	private RelativeLayout versionLayout, changePassLayout;
	private TextView versionText;
	private RelativeLayout cacheLayout;
	private TextView cacheText;
	private TextView exitText;

	/**
	 * True when the stored user type equals the common_youke string; visitors skip the exit
	 * confirmation.
	 */
	private boolean isVisitor;

	@Override
	public void initData(Bundle savedInstanceState) {
		// Calls equals on the stored user type, so that value must be non-null here.
		isVisitor = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));
	}
	
	@Override
	public void initView() {
		inflateContent(R.layout.activity_config);
		setTitleVisible(true);
		setTitleText(getStringRes(R.string.config_title));
		
		versionLayout = findViewById(R.id.rl_version);
		versionText = findViewById(R.id.tv_version_value);
		cacheLayout = findViewById(R.id.rl_cache);
		cacheText = findViewById(R.id.tv_cache_value);
		exitText = findViewById(R.id.tv_exit);		
		changePassLayout = findViewById(R.id.rl_change_pass);
		
		showVersion();
		showCacheSize();
		setListeners();
	}

	private void showCacheSize() {
		// If reading the size throws, the label is set to an empty string.
		String cache = "";
		try {
			cache = CacheUtil.getCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheText.setText(cache);
	}

	/**
	 * 显示版本号
	 */
	private void showVersion() {
		String versionName = AppContext.getVersionName(ConfigActivity.this);
		// Example: a versionName of "1.2" shows the app name followed by " V1.2".
		versionText.setText(getStringRes(R.string.app_name) + " V" + versionName);
	}

	private void setListeners() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		versionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Beta.checkUpgrade();
			}
		});
		
		cacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CacheUtil.clearCache(ConfigActivity.this);
				ToastUtils.show(getStringRes(R.string.config_clear_cashe));
				// The size is read again after clearing, so the label shows the new value.
				showCacheSize();
			}
		});
		
		changePassLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConfigActivity.this, ChangePassActivity.class));				
			}
		});
		
		exitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isVisitor) {
					exitToLogin();
				}
				else {
					confirmExit();
				}
				
			}
		});
	}
	
	/**
	 * 确认退出的弹框
	 */
	private void confirmExit() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(ConfigActivity.this);
		dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				exitToLogin();
			}
		});
		dialog.show();
		dialog.setTitle(getStringRes(R.string.config_dialog_title));
		dialog.setConfirmText(getStringRes(R.string.config_dialog_sure));
	}

	/**
	 * 回到登录界面
	 */
	private void exitToLogin() {
		UserInfoStore.getInstance(getApplicationContext()).clear();
		CacheUtil.clearCache(ConfigActivity.this);
		CartDatabase.getInstance(this).clear();
		startActivity(new Intent(ConfigActivity.this, LoginActivity.class));
		AppEventBus.getInstance().post(2);
	}

	@Override
	public void initListener() {
	}
}
