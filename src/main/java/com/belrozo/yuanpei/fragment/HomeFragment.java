/*
 * Builds the home screen: a search box, a banner carousel, a paged category grid and a two-column
 * product grid inside a pull-to-refresh scroll view. The content is shown only when the network is
 * up. initViews resets state and caches the stored account fields, initListeners inflates the
 * layout and wires the views, and onLazyLoad calls loadHomeData, which fires three independent
 * requests for banner, categories and products. Each request clears its own loaded flag and sets
 * it again in either callback, and hideLoadingIfDone closes the shared loading dialog and the
 * refresh spinner only once every flag is true again.
 */
package com.belrozo.yuanpei.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.badoo.mobile.util.WeakHandler;
import com.custom.view.page_grid_view.MyPageIndicator;
import com.custom.view.page_grid_view.PageGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.home.HomeClassActivity;
import com.belrozo.yuanpei.activitys.home.RecommendProductActivity;
import com.belrozo.yuanpei.activitys.home.SerachActivity;
import com.belrozo.yuanpei.adapter.HomeGridAdapter;
import com.belrozo.yuanpei.adapter.ProductGridAdapter;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.entity.ClassClassEntity;
import com.belrozo.yuanpei.entity.HomeBannerEntity;
import com.belrozo.yuanpei.entity.HomeProductEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.dialog.LoadingDialog;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.view.CollectionCallback;
import com.belrozo.yuanpei.util.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    private View rootView;

    private EditText searchEdit;
    private ImageView errorImage;
    private PullToRefreshScrollView refreshScrollView;
    private ConvenientBanner bannerView;
    private LinearLayout brandLayout;
    private PageGridView categoryGridView;
    private MyPageIndicator pageIndicator;
    private RecyclerView productRecycler;

    private String accountType;
    private String userName;
    private String userPassword;

    /**
     * Width handed to each category cell: 0 until the runnable posted by measureItemWidth runs
     * after layout, then a quarter of the grid width.
     */
    private int itemWidth;
    /**
     * Completion flags for the requests that share one loading dialog; true means nothing is
     * outstanding. sectionLoaded is set true in initViews and not changed anywhere shown, so it
     * never holds the dialog open.
     */
    private boolean classLoaded, sectionLoaded, productLoaded, bannerLoaded;

    /**
     * Reused request body for the banner call; loadBanner clears it before each build so keys from
     * an earlier call are not resent.
     */
    private Map<String, String> homeParams;
    /**
     * Filled in the same order as bannerList, so a banner position indexes both lists.
     */
    private List<String> bannerUrls;
    private List<HomeBannerEntity> bannerList;

    private List<ClassClassEntity> categoryList;
    private HomeGridAdapter categoryAdapter;

    private List<HomeProductEntity> productList;
    private ProductGridAdapter productAdapter;
    /**
     * Reused request body for the product call, cleared by loadProducts before each build.
     */
    private Map<String, String> productParams;

    /**
     * Created in initViews and set to null in onDestroy; hideLoadingIfDone reads null as a
     * destroyed fragment.
     */
    private WeakHandler uiHandler = null;

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        loadHomeData();
    }

    /**
     * Sets every loaded flag to true so that no request counts as pending. It also caches the
     * stored account type, name and password, which loadBanner and loadProducts use to pick
     * request credentials. They are read only here, so a later login change takes effect only
     * after initViews runs again.
     */
    @Override public void initViews() {
        itemWidth = 0;
        bannerLoaded = true;
        classLoaded = true;
        sectionLoaded = true;
        productLoaded = true;
        uiHandler = new WeakHandler();

        homeParams = new HashMap<>();
        bannerUrls = new ArrayList<>();
        productParams = new HashMap<>();

        accountType = UserInfoStore.getInstance(getContext().getApplicationContext()).getUserType();
        userName = UserInfoStore.getInstance(getContext().getApplicationContext()).getUserName();
        userPassword = UserInfoStore.getInstance(getContext().getApplicationContext()).getPassword();
    }

    /**
     * Inflates the layout, finds every view, sets up the two-column product grid and sizes the
     * banner, then attaches the listeners. setListeners must come after the findViewById calls, or
     * the views it touches would still be null.
     */
    @Override public void initListeners() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        addContentView(rootView);
        setStateBarVisible(true);
        setStateBarColor(Color.parseColor("#333333"));

        searchEdit = ((EditText) rootView.findViewById(R.id.et_serach));
        errorImage = ((ImageView) rootView.findViewById(R.id.iv_internet_error));
        refreshScrollView = ((PullToRefreshScrollView) rootView.findViewById(R.id.sv_content));
        bannerView = ((ConvenientBanner) rootView.findViewById(R.id.banner_home));
        brandLayout = ((LinearLayout) rootView.findViewById(R.id.ll_brand_home));
        categoryGridView = ((PageGridView) rootView.findViewById(R.id.page_home));
        pageIndicator = ((MyPageIndicator) rootView.findViewById(R.id.indicator_home));
        productRecycler = ((RecyclerView) rootView.findViewById(R.id.rv_product_home));

        categoryGridView.setPageIndicator(pageIndicator);
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 2);
        // Nested scrolling is turned off so that the outer pull-to-refresh scroll view does the
        // scrolling, not the RecyclerView inside it.
        productRecycler.setNestedScrollingEnabled(false);
        productRecycler.setHasFixedSize(false);
        productRecycler.addItemDecoration(new GridItemDecoration(getActivity(), R.drawable.common_product_deciration_4));
        productRecycler.setLayoutManager(gridManager);

        adjustBannerHeight();
        measureItemWidth();
        setListeners();
    }

    /**
     * Checks connectivity once. When online, it hides the error image, shows the content and
     * starts all three requests. When offline, it swaps the two views and shows a toast, touching
     * no loaded flag, so no dialog is left waiting.
     */
    private void loadHomeData() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            errorImage.setVisibility(View.GONE);
            refreshScrollView.setVisibility(View.VISIBLE);
            loadBanner();
            loadCategories();
            loadProducts();
        } else {
            errorImage.setVisibility(View.VISIBLE);
            refreshScrollView.setVisibility(View.GONE);
            ToastUtils.show(getActivity().getResources().getString(R.string.common_intenet_error));
        }
    }

    /**
     * 获取banner数据
     */
    private void loadBanner() {
        // Clearing the flag first makes hideLoadingIfDone keep the dialog open until this
        // request's callback sets the flag again.
        bannerLoaded = false;
        homeParams.clear();
        String param = "";
        // An account whose type is not the common_youke string and whose stored name is non-empty
        // sends its own credentials. Every other account sends the fixed pair. getwh=1 is added in
        // both cases.
        if (!accountType.equals(getStringRes(R.string.common_youke)) && !userName.equals("")) {
            homeParams.put("passName", userName);
            homeParams.put("passPass", userPassword);
        } else {
            homeParams.put("passName", "testuser");
            homeParams.put("passPass", "GUEST_PASSWORD_PLACEHOLDER");
        }
        homeParams.put("getwh", "1");
        JSONObject info = new JSONObject(homeParams);
        // If encryption throws, the trace is printed and param stays the empty string, so the
        // request still goes out.
        try {
            param = CryptoUtil.getInstance().encrypt(info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of the three loads shows the dialog; only the last callback to finish dismisses it.
        LoadingDialog.show(getActivity(), getStringRes(R.string.common_isloading));
        ApiClient.requestBanner(param, new ApiCallback() {
            @Override public void onSuccess(String basejson) {
                // The flag is set before hideLoadingIfDone so that this callback counts itself as
                // finished; the banner is drawn after that either way.
                bannerLoaded = true;
                hideLoadingIfDone();
                showBanner(basejson);
            }

            @Override public void onFailure(String errinfo) {
                bannerLoaded = true;
                hideLoadingIfDone();
                ToastUtils.show(errinfo);
            }
        });
    }

    /**
     * Parses the reply into bannerList, rebuilds bannerUrls in the same order and hands them to
     * the banner with CollectionCallback holders. The banner turns every 5000 ms, shows the
     * two-drawable indicator on the right and sends taps to bannerClickListener. An empty string
     * changes nothing. A reply that parses to nothing still replaces bannerList but leaves
     * bannerUrls and the pages as they were.
     */
    private void showBanner(String basejson) {
        if (basejson != null && basejson.length() > 0) {
            bannerList = JsonUtils.fromJsonArray(basejson, HomeBannerEntity.class);
            if (bannerList != null && bannerList.size() > 0) {
                bannerUrls.clear();
                for (HomeBannerEntity banner : bannerList) {
                    bannerUrls.add(banner.getImgurl());
                }
                if (bannerUrls.size() > 0) {
                    bannerView.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                        @Override public Object createHolder() {
                            return new CollectionCallback();
                        }
                    }, bannerUrls).setPointViewVisible(true)
                            .startTurning(5000L)
                            .setPageIndicator(new int[] { R.drawable.home_banner_gray, R.drawable.home_banner_white })
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                            .setOnItemClickListener(bannerClickListener)
                            .setManualPageable(true);
                }
            }
        }
    }

    /**
     * 获取分类列表
     */
    private void loadCategories() {
        // Uses the same flag handling as loadBanner, but this request sends no parameters.
        classLoaded = false;

        LoadingDialog.show(getActivity(), getStringRes(R.string.common_isloading));
        ApiClient.requestCategories(new ApiCallback() {
            @Override public void onSuccess(String basejson) {
                classLoaded = true;
                hideLoadingIfDone();
                showCategories(basejson);
            }

            @Override public void onFailure(String errinfo) {
                classLoaded = true;
                hideLoadingIfDone();
                ToastUtils.show(errinfo);
            }
        });
    }

    /**
     * For one fixed account name the reply only has to be non-empty, and four built-in categories
     * with ids 1 to 4 are shown instead. Every other account parses the reply. The first non-empty
     * list creates the adapter with the current itemWidth and routes taps to openCategory. Later
     * lists are pushed into that same adapter and redrawn.
     */
    private void showCategories(String basejson) {
        // a reply that lands after the screen is gone draws nothing
        if (getActivity() != null && basejson != null && basejson.length() > 0) {
            //特定账号使用固定的分类
            if ("ACCOUNT_SAMPLE_01".equals(userName)) {
                categoryList = new ArrayList<>();
                ClassClassEntity class_1 = new ClassClassEntity();
                class_1.setClassId("1");
                class_1.setClassName("钢化膜");
                class_1.setClassImg("class_img_ganghua");
                categoryList.add(class_1);
                ClassClassEntity class_2 = new ClassClassEntity();
                class_2.setClassId("2");
                class_2.setClassName("保护壳");
                class_2.setClassImg("class_img_baohu");
                categoryList.add(class_2);
                ClassClassEntity class_3 = new ClassClassEntity();
                class_3.setClassId("3");
                class_3.setClassName("充电系列");
                class_3.setClassImg("class_img_chongdian");
                categoryList.add(class_3);
                ClassClassEntity class_4 = new ClassClassEntity();
                class_4.setClassId("4");
                class_4.setClassName("运动系列");
                class_4.setClassImg("class_img_yundong");
                categoryList.add(class_4);
            } else {
                categoryList = JsonUtils.fromJsonArray(basejson, ClassClassEntity.class);
            }
            if (categoryList != null && categoryList.size() > 0) {
                if (categoryAdapter == null) {
                    categoryAdapter = new HomeGridAdapter(getActivity(), categoryList, itemWidth);
                    categoryAdapter.setListener(new HomeGridAdapter.GridClickListener() {
                        @Override public void onItemClick(String title, String id) {
                            openCategory(title, id);
                        }
                    });
                    categoryGridView.setAdapter(categoryAdapter);
                    categoryGridView.setOnItemClickListener(categoryAdapter);
                } else {
                    categoryAdapter.loadData(categoryList);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 打开分类详情
     */
    private void openCategory(String title, String id) {
        // Sends the id under "classid" and the title under "name"; HomeClassActivity has to read
        // these same keys.
        Intent intent = new Intent(getActivity(), HomeClassActivity.class);
        intent.putExtra("classid", id);
        intent.putExtra("name", title);
        startActivity(intent);
    }

    /**
     * 获取商品列表
     */
    private void loadProducts() {
        // Chooses credentials and encrypts the body in the same way as loadBanner, with type=0 in
        // place of getwh=1.
        productLoaded = false;
        productParams.clear();
        String param = "";
        if (!accountType.equals(getStringRes(R.string.common_youke)) && !userName.equals("")) {
            productParams.put("passName", userName);
            productParams.put("passPass", userPassword);
        } else {
            productParams.put("passName", "testuser");
            productParams.put("passPass", "GUEST_PASSWORD_PLACEHOLDER");
        }
        productParams.put("type", "0");
        JSONObject info = new JSONObject(productParams);
        try {
            param = CryptoUtil.getInstance().encrypt(info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadingDialog.show(getActivity(), getStringRes(R.string.common_isloading));
        ApiClient.requestProducts(param, new ApiCallback() {
            @Override public void onSuccess(String basejson) {
                productLoaded = true;
                hideLoadingIfDone();
                showProducts(basejson);
            }

            @Override public void onFailure(String errinfo) {
                productLoaded = true;
                hideLoadingIfDone();
                ToastUtils.show(errinfo);
            }
        });
    }

    /**
     * Builds a new ProductGridAdapter for every non-empty parsed list instead of updating the old
     * one, so each refresh replaces the whole grid. An empty or unparsable reply keeps the grid
     * that is already shown.
     */
    private void showProducts(String basejson) {
        if (getActivity() != null && basejson != null && basejson.length() > 0) {
            productList = JsonUtils.fromJsonArray(basejson, HomeProductEntity.class);
            if (productList != null && productList.size() > 0) {
                productAdapter = new ProductGridAdapter(getActivity(), productList);
                productRecycler.setAdapter(productAdapter);
            }
        }
    }

    private void setListeners() {

        // Only the IME search action is handled. A trimmed, non-empty query opens SerachActivity
        // with the query under "keyword", and a blank one shows a toast. Returning false in every
        // case leaves the event unconsumed.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            Intent intent = new Intent(getActivity(), SerachActivity.class);
                            intent.putExtra("keyword", searchEdit.getText().toString().trim());
                            startActivity(intent);
                        } else {
                            ToastUtils.show(getStringRes(R.string.class_serach_null));
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Retrying goes through loadHomeData, so connectivity is checked again before any request.
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                loadHomeData();
            }
        });

        // Pull-to-refresh skips the connectivity check and restarts all three requests. The
        // spinner is stopped by hideLoadingIfDone once all three have answered.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadBanner();
                loadCategories();
                loadProducts();
            }
        });
    }

    /**
     * Clears the search box each time the screen comes back, for example on return from the search
     * screen.
     */
    @Override public void onResume() {
        super.onResume();
        searchEdit.setText("");
    }

    /**
     * Sizes the banner to the screen width at a 1500:544 ratio, using integer division: a 1080 px
     * screen gives 1080 * 544 / 1500 = 391 px high.
     */
    private void adjustBannerHeight() {
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int bannerHeight = screenWidth * 544 / 1500;
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        params.width = screenWidth;
        params.height = bannerHeight;
        bannerView.setLayoutParams(params);
    }

    /**
     * The width is read inside a posted runnable, after the grid has been laid out; a 1000 px grid
     * gives 250 px cells, four per row. Because this runs later, itemWidth is 0 until then.
     */
    public void measureItemWidth() {
        categoryGridView.post(new Runnable() {
            @Override public void run() {
                int width = categoryGridView.getWidth();
                itemWidth = width / 4;
            }
        });
    }

    /**
     * Opens the recommended-products screen with the tapped banner's class id; position is used as
     * an index into bannerList.
     */
    private com.bigkoo.convenientbanner.listener.OnItemClickListener bannerClickListener = new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
        @Override public void onItemClick(int position) {
            Intent intent = new Intent(getActivity(), RecommendProductActivity.class);
            intent.putExtra("classId", bannerList.get(position).getClassId());
            startActivity(intent);
        }
    };

    /**
     * Runs after every callback. Only the call that finds all four flags true stops the refresh
     * spinner and dismisses the dialog 400 ms later.
     */
    private void hideLoadingIfDone() {
        // after onDestroy the handler is gone and there is nothing left to hide
        if (productLoaded && classLoaded && sectionLoaded && bannerLoaded && uiHandler != null) {
            refreshScrollView.onRefreshComplete();
            uiHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    LoadingDialog.dismiss();
                }
            }, 400L);
        }
    }

    /**
     * Removing all pending callbacks drops a delayed dismiss that would otherwise run after
     * destruction, and nulling the handler stops later callbacks in hideLoadingIfDone.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
    }

    @Override public void initData() {

    }
}
