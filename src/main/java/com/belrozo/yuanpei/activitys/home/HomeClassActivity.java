/*
 * Shows the brands of one product class as swipeable tabs and offers a search within that class.
 * initData reads the class id and name from the launching intent, initView binds the views and
 * listeners, and initListener starts the first load, so the code relies on that order. refresh
 * checks the network and then either shows an error panel, whose tap retries, or sends the
 * encrypted class id to the server. parseClassBrands turns the reply into parallel lists of brand
 * names and ids, and setupViewPager builds one page per brand from them. The search box passes the
 * first of those brands along once any have loaded.
 */
package com.belrozo.yuanpei.activitys.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.activitys.main.MainActivity;
import com.belrozo.yuanpei.adapter.ClassPagerAdapter;
import com.belrozo.yuanpei.base.BaseActivity;
import com.belrozo.yuanpei.entity.ClassBrandEntity;
import com.belrozo.yuanpei.util.JsonUtils;
import com.belrozo.yuanpei.util.NetworkUtil;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.viewpager.SViewPager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeClassActivity extends BaseActivity {
    private ImageView backButton;
    private EditText searchEdit;
    private ScrollIndicatorView indicatorView;
    private SViewPager viewPager;
    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private ImageView cartButton;

    private IndicatorViewPager indicatorHelper;

    /**
     * Both come from the launching intent extras "classid" and "name", and either is null when its
     * extra is absent.
     */
    private String classId, className;
    private Map<String, String> paramMap;
    private List<ClassBrandEntity> brands;
    /**
     * Both lists are filled in step from the same entity list, so index i of each describes the
     * same brand.
     */
    private List<String> brandNames, brandIds;
    private ClassPagerAdapter pagerAdapter;
    private String userName, password;
    private boolean isGuest;

    @Override
    public void initData(Bundle savedInstanceState) {
        paramMap = new HashMap<>();
        brandNames = new ArrayList<>();
        brandIds = new ArrayList<>();

        Intent intent = getIntent();
        classId = intent.getStringExtra("classid");
        className = intent.getStringExtra("name");

        userName = UserInfoStore.getInstance(getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getApplicationContext()).getPassword();
        // A guest is detected by comparing the stored login type with a string resource, so
        // getUserType() must not return null here.
        isGuest = UserInfoStore.getInstance(getApplicationContext()).getUserType().equals(getStringRes(R.string.common_youke)) ? true : false;
    }

    @Override
    public void initView() {
        inflateContent(R.layout.activity_home_class);
        // The shared title bar is hidden, and the layout's own back
        // and cart buttons are used instead.
        setTitleVisible(false);
        setStatusBarColor(Color.parseColor("#333333"));

        backButton = (ImageView) findViewById(R.id.iv_home_class_back);
        searchEdit = (EditText) findViewById(R.id.et_serach);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.classs_indicator);
        viewPager = (SViewPager) findViewById(R.id.class_pager);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        errorLayout = (RelativeLayout) findViewById(R.id.rv_error_internet);
        cartButton = (ImageView) findViewById(R.id.iv_cart);

        // The class name is shown as the hint, so an empty search box still tells the user which
        // class they are in.
        searchEdit.setHint(className);

        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeClassActivity.this.finish();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers this, because actionId is not checked. The emptiness
                // test uses the trimmed text but the keyword is sent untrimmed, so "  shoes "
                // passes and is sent with its spaces.
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    Intent intent = new Intent(HomeClassActivity.this, SerachActivity.class);
                    intent.putExtra("keyword", searchEdit.getText().toString());
                    intent.putExtra("classid", classId);
                    // Search within the first brand of this class when brands are loaded
                    if (brandNames.size() != 0) {
                        intent.putExtra("brand", brandNames.get(0));
                        intent.putExtra("brandid", brandIds.get(0));
                    }
                    startActivity(intent);
                } else {
                    ToastUtils.show(getStringRes(R.string.class_serach_null));
                }
                // Returning false leaves the event unconsumed, so the TextView carries on with its
                // default handling of the action.
                return false;
            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel reruns the same network check and request.
                refresh();
            }
        });

        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeClassActivity.this, MainActivity.class);
                // This is the same "type" extra of 1 that the other two activities here use for
                // their cart buttons.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
        refresh();
    }

    private void refresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            requestClassBrands();
        } else {
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            ToastUtils.show(getStringRes(R.string.common_intenet_error));
        }
    }

    private void requestClassBrands() {
        // paramMap is a field, so each retry overwrites the same "classid" key instead of adding
        // entries.
        paramMap.put("classid", classId);
        String params = "";
        try {
            // The map is serialised to JSON and then encrypted; if encryption throws, the
            // exception is only printed and the request is still sent.
            params = CryptoUtil.getInstance().encrypt(new JSONObject(paramMap).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getClassBrands(params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                parseClassBrands(result);
            }

            @Override
            public void onFailure(String error) {
                // A failed request only shows the error text and leaves visibility as refresh set
                // it.
                ToastUtils.show(error);
            }
        });
    }

    private void parseClassBrands(String json) {
        // A null or empty reply hides the content area without showing the error panel.
        if (json == null || json.length() <= 0) {
            contentLayout.setVisibility(View.GONE);
            return;
        }
        brands = JsonUtils.fromJsonArray(json, ClassBrandEntity.class);
        // A parsed list that is null or empty is handled the same way as an empty reply.
        if (brands != null && brands.size() > 0) {
            // Clearing before refilling stops a retry from appending a second copy of every brand,
            // which would double the tabs.
            brandNames.clear();
            brandIds.clear();
            for (ClassBrandEntity entity :
                    brands) {
                brandNames.add(entity.getBrandname());
                brandIds.add(entity.getId());
            }
            setupViewPager();
        } else
            contentLayout.setVisibility(View.GONE);
    }

    private void setupViewPager() {
        // Each successful load builds a new IndicatorViewPager and a new adapter, replacing the
        // previous ones.
        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        pagerAdapter = new ClassPagerAdapter(this, getSupportFragmentManager(), brandNames, brandIds, classId);
        indicatorHelper.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);
        // With the limit equal to the brand count, every brand page stays alive once created. For
        // example, with 4 brands up to 4 pages are kept on each side of the current one, which
        // covers them all.
        viewPager.setOffscreenPageLimit(brandNames.size());
        // false selects the first brand without a scroll animation.
        indicatorHelper.setCurrentItem(0, false);
    }
}
