/*
 * Runs the app's tabbed main screen. initData loads the tab titles and a delay handler, and
 * initView binds a fixed indicator to a pager that cannot be swiped, with pages supplied by
 * MainTabAdapter. onNewIntent switches tabs from an int "type" extra. The back key opens a confirm
 * dialog; confirming posts event 2 on the app bus and then ends the process. An OK result for
 * request code 210 is handed to ResultHandler.
 */
package com.belrozo.yuanpei.activitys.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.badoo.mobile.util.WeakHandler;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.MainTabAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.util.dialog.ConfirmDialog;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.result.ResultHandler;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;

/**
 * 主页面 
 * 
 */
public class MainActivity extends BaseActivity {
	
	private FixedIndicatorView indicatorView;
	private SViewPager viewPager;
	private IndicatorViewPager indicatorController;
	/**
	 * Filled in initData; initView reads its length and passes it to the adapter, so initView
	 * relies on initData having run first.
	 */
	String[] pagerTitles;
	
	// 延时处理器
	private WeakHandler delayHandler = null;

	/**
	 * Only onNewIntent sets this, so the first build in initView selects tab 0 unless a new intent
	 * arrived earlier.
	 */
	private int pageType;

	@Override
	public void initData(Bundle savedInstanceState) {
		pagerTitles = getResources().getStringArray(R.array.main_pager);
		delayHandler = new WeakHandler();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		pageType = intent.getIntExtra("type", 0);
		// Guards against a new intent arriving before initView has built the controller; in that
		// case pageType is kept and applied at the end of initView.
		if(indicatorController != null) {
			indicatorController.setCurrentItem(pageType, false);
		}
	}
	
	@Override
	public void initView() {
		inflateContent(R.layout.activity_main);
		setTitleVisible(false);

		indicatorView =  (FixedIndicatorView) findViewById(R.id.main_indicator);
		viewPager = (SViewPager) findViewById(R.id.main_viewpager);
		indicatorController = new IndicatorViewPager(indicatorView, viewPager);
		indicatorController.setAdapter(new MainTabAdapter(this, getSupportFragmentManager(), pagerTitles));
		// 禁止viewpager的滑动事件
		viewPager.setCanScroll(false);
		// 设置viewpager保留界面不重新加载的页面数量
		viewPager.setOffscreenPageLimit(pagerTitles.length);
		indicatorController.setCurrentItem(pageType, false);
	}

	@Override
	public void initListener() {
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Every key, back included, returns false; back only opens the exit dialog here.
			showExitDialog();
		}
		return false;
	}

	public void showExitDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(MainActivity.this);
		dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				// Event 2 is posted before System.exit(0) ends the process.
				AppEventBus.getInstance().post(2);
				System.exit(0);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed runnables still queued so none run after the screen is destroyed.
		delayHandler.removeCallbacksAndMessages(null);
		delayHandler = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results and every request code other than 210 are ignored.
		if(resultCode == RESULT_OK) {
			if(requestCode == 210) {
				new ResultHandler().handleResult(MainActivity.this);
			}			
		}
	}
	
}
