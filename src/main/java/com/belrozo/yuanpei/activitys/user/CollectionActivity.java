/*
 * Lists the user's saved favourites and lets them be removed. onResume, pull-to-refresh and a tap
 * on the error image all call loadData. loadData checks the network, sets which view is shown, and
 * calls requestCollections, which sends encrypted JSON with the user's credentials and Operate
 * "1". Visitors are sent a fixed visitor account instead. The reply is parsed as a JSON array into
 * a new adapter. A delete confirmed in the dialog sends Operate "3" with the id, and an "ok" reply
 * reloads the list without the loading dialog. The cart icon opens MainActivity with type 1.
 */
package com.belrozo.yuanpei.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.adapter.CollectionAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.CollectionEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.decoration.DividerItemDecoration;
import com.belrozo.yuanpei.util.dialog.CollectionDeleteDialog;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.view.CommonTitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity {
	
	private RelativeLayout rootLayout;
	private PullToRefreshRecyclerView listView;
	private ImageView emptyImage, errorImage;

	private String userName, password;
	/**
	 * True when the stored user type equals the common_youke string; this picks the fixed visitor
	 * account over the stored credentials in both requests.
	 */
	private boolean isVisitor;
	/**
	 * Set only after a successful delete. It hides the loading dialog for the next request and is
	 * reset right after, so it affects exactly one load.
	 */
	private boolean needRefresh;
	private Map<String, String> requestParams;

	private List<CollectionEntity> collections;
	private CollectionAdapter adapter;

	@Override
	public void initData(Bundle savedInstanceState) {
		requestParams = new HashMap<String, String>();
		
		needRefresh = false;
		userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
		password = UserInfoStore.getInstance(getApplicationContext()).getPassword();
		// Calls equals on the stored user type, so that value must be non-null when the screen
		// opens.
		isVisitor = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke));	
	}
	
	@Override
	public void initView() {
		inflateContent(R.layout.activity_collection);
		setTitleVisible(true);
		setTitleText(getStringRes(R.string.collection_title));
		
		listView = findViewById(R.id.rv_collection);
		emptyImage = findViewById(R.id.iv_no_collect);
		errorImage = findViewById(R.id.iv_error_internet);
		rootLayout = findViewById(R.id.rl_whole);
		
		setupRecycler();
		setListeners();
	}

	private void setupRecycler() {
		final LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(manager);
		// The divider goes on the inner RecyclerView from getRefreshableView, not on the
		// pull-to-refresh wrapper.
		listView.getRefreshableView().addItemDecoration(new DividerItemDecoration(this,
				LinearLayoutManager.VERTICAL, R.drawable.common_product_deciration_4));
	}
	
	private void setListeners() {
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				loadData();				
			}
		});
		
		setFunctionItem(R.drawable.common_cart_gray, new CommonTitle.FunctionListener() {
			@Override
			public void onFunctionClick(boolean isChecked) {
				Intent intent = new Intent(CollectionActivity.this, MainActivity.class);
				// MainActivity's onNewIntent reads "type" to select tab index 1.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the front, so favourites changed on other
		// screens show up.
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Without a network, only the error image is shown; tapping it calls loadData again.
		if(NetworkUtil.isNetworkAvailable(CollectionActivity.this)) {
			errorImage.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			requestCollections();
		} else {
			errorImage.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			ToastUtils.show(getStringRes(R.string.common_intenet_error));
		}
	}

	/**
	 * 发送请求，获取我的收藏数据
	 */
	private void requestCollections() {
		requestParams.clear();
		String params = "";
		if(isVisitor) {
			requestParams.put("UserName", "testuser");
			requestParams.put("PassWord", "GUEST_PASSWORD_PLACEHOLDER");
		} else {
			requestParams.put("UserName", userName);
			requestParams.put("PassWord", password);
		}
		requestParams.put("Operate", "1");
		JSONObject json = new JSONObject(requestParams);
		try {
			params = CryptoUtil.getInstance().encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pull-to-refresh does not set needRefresh, so it also shows the loading dialog; only the
		// reload after a delete skips it.
		if(!needRefresh) {
			LoadingDialog.show(CollectionActivity.this, getStringRes(R.string.common_isloading));
		}
		needRefresh = false;
		ApiClient.sendCollectionRequest(params, new ApiCallback() {
			
			@Override
			public void onSuccess(String result) {
				// Both callbacks dismiss the dialog and end the pull-to-refresh spinner, so
				// neither stays on whichever way the request ends.
				LoadingDialog.dismiss();
				listView.onRefreshComplete();
				showCollections(result);
			}
			
			@Override
			public void onFailure(String message) {
				LoadingDialog.dismiss();
				listView.onRefreshComplete();
				ToastUtils.show(message);
			}
		});
	}

	/**
	 * 展示收藏的数据
	 * 
	 * @param result
	 */
	private void showCollections(String result) {
		// A null or empty reply, or one that parses to no items, gives the same empty state: white
		// background and the empty image.
		if(result != null && result.length() > 0) {
			collections = JsonUtils.fromJsonArray(result, CollectionEntity.class);
			if(collections != null && collections.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
				rootLayout.setBackgroundResource(R.color.user_bg_gray);
				// A new adapter is built on every load rather than updating the old one.
				adapter = new CollectionAdapter(this, collections);
				adapter.setDeleteListener(new CollectionAdapter.CollectionDeleteListener() {
					
					@Override
					public void onFavouriteDelete(String id) {
						showDeleteDialog(id);
					}
				});
				listView.setAdapter(adapter);
			} else {
				rootLayout.setBackgroundResource(R.color.white);
				listView.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundResource(R.color.white);
		}
	}

	/**
	 * 显示删除收藏的弹框
	 * 
	 * @param id
	 */
	private void showDeleteDialog(final String id) {
		final CollectionDeleteDialog dialog = new CollectionDeleteDialog(this);
		dialog.setOnDeleteConfirmListener(new CollectionDeleteDialog.OnDeleteConfirmListener() {
			
			@Override
			public void onConfirm() {
				dialog.dismiss();
				deleteCollection(id);
			}
		});
		dialog.show();
	}
	
	/**
	 * 取消某个产品的收藏
	 * 
	 * @param id
	 */
	private void deleteCollection(String id) {
		requestParams.clear();
		if(isVisitor) {
			requestParams.put("UserName", "testuser");
			requestParams.put("PassWord", "GUEST_PASSWORD_PLACEHOLDER");
		} else {
			requestParams.put("UserName", userName);
			requestParams.put("PassWord", password);
		}
		requestParams.put("Operate", "3");
		// Each delete request carries a single id.
		requestParams.put("IdList", id);
		JSONObject json = new JSONObject(requestParams);
		String params = "";
		try {
			params = CryptoUtil.getInstance().encrypt(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiClient.sendCollectionRequest(params, new ApiCallback() {
			
			@Override
			public void onSuccess(String result) {
				if(result != null && result.length() > 0) {
					// Only the exact reply "ok" triggers a reload; any other success text is
					// ignored silently.
					if(result.equals("ok")) {
						needRefresh = true;
						loadData();
					}
				}
			}
			
			@Override
			public void onFailure(String message) {
				ToastUtils.show(message);
			}
		});
	}

	@Override
	public void initListener() {
	}
}
