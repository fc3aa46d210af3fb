/*
 * Builds the account tab: it reads the stored user type, name and password, inflates and wires the
 * profile screen, and fetches the company name from the server. initViews has to run before
 * initListeners and initData, because those read the params map, the order titles and the
 * credentials it fills. Most entries check the cached visitor flag and show a login prompt instead
 * of opening their screen. The phone entry goes through PermissionHelper, which reports back
 * through onCallPermissionGranted or onCallPermissionDenied before a confirm dialog opens the
 * dialer.
 */
package com.belrozo.yuanpei.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.adapter.UserStateAdapter;
import com.belrozo.yuanpei.activitys.login.LoginActivity;
import com.belrozo.yuanpei.activitys.user.ChangePassActivity;
import com.belrozo.yuanpei.activitys.user.CollectionActivity;
import com.belrozo.yuanpei.activitys.user.ConfigActivity;
import com.belrozo.yuanpei.activitys.user.MyOrderActivity;
import com.belrozo.yuanpei.base.BaseFragment;
import com.belrozo.yuanpei.base.MyApplication;
import com.belrozo.yuanpei.util.http.ApiCallback;
import com.belrozo.yuanpei.util.http.ApiClient;
import com.belrozo.yuanpei.util.crypto.CryptoUtil;
import com.belrozo.yuanpei.util.DensityUtils;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.util.dialog.ConfirmDialog2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {
    private View rootView;
    private View topSpaceView;
    private ImageView configImage;
    private TextView usernameText;
    private LinearLayout loginLayout;
    private View topBgView;
    private RelativeLayout titleLayout;
    private LinearLayout myOrderLayout;
    private RecyclerView orderStateList;
    private LinearLayout paymentLayout;
    private LinearLayout noticeLayout;
    private LinearLayout wdrxLayout;
    private LinearLayout ziliaoLayout;
    private LinearLayout collectionLayout;
    private LinearLayout helpLayout;
    private LinearLayout phoneLayout;
    private LinearLayout securityLayout;
    /**
     * Computed once in initViews, so a later login is not reflected here until initViews runs
     * again, while refreshUserName rereads the store each time.
     */
    private boolean isVisitor;
    private LinearLayout changePassLayout;
    private String userName;
    private String password;
    /**
     * Reused across initData calls: it is cleared and refilled each time, then serialized to JSON
     * as the request body before encryption.
     */
    private Map<String, String> loginParams;
    private TextView companyNameText;
    private String companyName;
    private String topMessage;
    private TextView desText1;
    private TextView desText2;

    /**
     * Loaded from a string array resource; its length sets both the item width and the index wrap
     * in initOrderList, and orderStateIcons is passed alongside it to the adapter.
     */
    private String[] orderStateTitles;
    private int[] orderStateIcons = {R.drawable.user_state_unpaid,
            R.drawable.user_state_delivery,
            R.drawable.user_state_received,
            R.drawable.user_state_canceled,
            R.drawable.user_state_completion};

    @Override
    public void initViews() {
        loginParams = new HashMap<>();
        orderStateTitles = getActivity().getResources().getStringArray(R.array.user_order_state);
        // Visitor status is a plain text match of the stored user type against a string resource.
        isVisitor = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserType()
                .equals(getStringRes(R.string.common_youke));
        userName = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserName();
        password = UserInfoStore.getInstance(getActivity().getApplicationContext()).getPassword();
    }

    @Override
    public void initListeners() {
        // The layout is inflated here rather than in initViews, so every view lookup below and the
        // helper calls at the end depend on this running first.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_user, null);
        addContentView(rootView);
        setStateBarVisible(false);

        topSpaceView = rootView.findViewById(R.id.vi_top_space);
        configImage = (ImageView) rootView.findViewById(R.id.iv_config);
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_go_login);
        topBgView = rootView.findViewById(R.id.vi_top_bg);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_com_title);
        myOrderLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_order);
        orderStateList = (RecyclerView) rootView.findViewById(R.id.rv_order_state);
        paymentLayout = (LinearLayout) rootView.findViewById(R.id.ll_payment);
        noticeLayout = (LinearLayout) rootView.findViewById(R.id.ll_notice);
        wdrxLayout = (LinearLayout) rootView.findViewById(R.id.ll_wdrx);
        ziliaoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ziliao);
        collectionLayout = (LinearLayout) rootView.findViewById(R.id.ll_collection);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.ll_shuoming);
        phoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_phone);
        securityLayout = (LinearLayout) rootView.findViewById(R.id.ll_security);
        changePassLayout = (LinearLayout) rootView.findViewById(R.id.ll_change_pass);
        companyNameText = (TextView) rootView.findViewById(R.id.tv_company_name);
        desText1 = (TextView) rootView.findViewById(R.id.tv_user_com_des1);
        desText2 = (TextView) rootView.findViewById(R.id.tv_user_com_des2);
        // Only this exact stored user name swaps the two description lines to alternate texts; any
        // other name keeps the layout's texts.
        if ("SAMPLEUSER01".equals(userName)) {
            desText1.setText(getString(R.string.user_des1));
            desText2.setText(getString(R.string.user_des2));
        }

        // These calls run after all lookups because each one touches the views just assigned;
        // adjustTopBackground only schedules its work.
        adjustTopSpace();
        adjustTopBackground();
        refreshUserName();
        initOrderList();
        bindClickListeners();
    }

    private void initOrderList() {
        // Items share the display width minus 20 dp equally: a 1080 px display at density 3 with
        // five titles gives (1080 − 60) / 5 = 204 px each, and an empty title array would divide
        // by zero.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int itemWidth = (width - DensityUtils.dp2px(getActivity(), 20)) / orderStateTitles.length;
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        orderStateList.setLayoutManager(manager);
        UserStateAdapter adapter = new UserStateAdapter(getActivity(), itemWidth, orderStateTitles, orderStateIcons);
        adapter.setOnItemClickListener(new UserStateAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (isVisitor) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    // The modulo keeps the index inside the titles array even if the adapter
                    // reports a larger position; the chosen title travels to MyOrderActivity as
                    // the "name" extra.
                    intent.putExtra("name", orderStateTitles[position % orderStateTitles.length]);
                    startActivity(intent);
                }
            }
        });
        orderStateList.setAdapter(adapter);
    }

    private void bindClickListeners() {
        configImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ConfigActivity.class));
            }
        });
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        myOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                } else {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    // The whole-orders entry sends the all-orders string under the same "name"
                    // extra that the state items use.
                    intent.putExtra("name", getStringRes(R.string.user_all_order));
                    startActivity(intent);
                }
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                }
            }
        });
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                }
            }
        });
        wdrxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                }
            }
        });
        ziliaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                }
            }
        });
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                } else {
                    startActivity(new Intent(getActivity(), CollectionActivity.class));
                }
            }
        });
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCallPermission();
            }
        });
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        changePassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVisitor) {
                    showLoginDialog();
                } else {
                    startActivity(new Intent(getActivity(), ChangePassActivity.class));
                }
            }
        });
    }

    private void requestCallPermission() {
        // If CALL_PHONE is already granted, the confirm dialog opens straight away; otherwise
        // PermissionHelper either reports a grant at once or asks the system, and the answer comes
        // back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermission(this);
        } else {
            dialPhone();
        }
    }

    private void showLoginDialog() {
        // The dialog is built on each call and captured as final, so its own confirm listener can
        // dismiss it before starting LoginActivity.
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();

        dialog.setTitle(getStringRes(R.string.user_dialog_title));
        dialog.setConfirmText(getStringRes(R.string.user_dialog_sure));

    }

    private void dialPhone() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-123-4567"));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void adjustTopSpace() {
        int statusHeight = ((MyApplication) getActivity().getApplication()).getStatusBarHeight();
        // A zero status bar height from the application falls back to 40 px, so the spacer is
        // never collapsed on Lollipop and later.
        if (statusHeight == 0) {
            statusHeight = 40;
        }
        ViewGroup.LayoutParams params = topSpaceView.getLayoutParams();
        // Before Lollipop the spacer gets height 0; from Lollipop on it matches the status bar, so
        // a reported 72 px gives a 72 px spacer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.height = statusHeight;
        } else {
            params.height = 0;
        }
        topSpaceView.setLayoutParams(params);

    }

    private void refreshUserName() {
        // Rereads the store instead of using isVisitor, so this reflects the current user type;
        // visitors see the login entry, and others see their stored name.
        if (UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserType()
                .equals(getStringRes(R.string.common_youke))) {
            usernameText.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
            String name = UserInfoStore.getInstance(getActivity().getApplicationContext()).getUserName();
            usernameText.setText(name);
        }
    }

    private void adjustTopBackground() {
        // Posted so it runs after layout, when getBottom and getHeight hold real values; read
        // earlier, both would be 0.
        titleLayout.post(new Runnable() {
            @Override
            public void run() {
                // The background ends at the title's vertical middle: a title with top 50 and
                // height 100 has bottom 150, giving 150 − 50 = 100 px.
                int bottom = titleLayout.getBottom() - titleLayout.getHeight() / 2;
                ViewGroup.LayoutParams params = topBgView.getLayoutParams();
                params.height = bottom;
                topBgView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void initData() {
        // The map is cleared first so each call sends only the two credential keys; if encryption
        // throws, the trace is printed and the request still goes out with postParam unchanged.
        loginParams.clear();
        loginParams.put("passName", userName);
        loginParams.put("passPass", password);
        JSONObject jsonObject = new JSONObject(loginParams);

        String postParam = "";
        try {
            postParam = CryptoUtil.getInstance().encrypt(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success hands the raw body to loadCompanyName; failure shows the error message as a
        // toast.
        ApiClient.fetchCompanyName(postParam, new ApiCallback() {
            @Override
            public void onSuccess(String responseStr) {
                loadCompanyName(responseStr);
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.show(errorMsg);
            }
        });

    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    private void loadCompanyName(String responseStr) {
        // An empty or null body returns before decryption, leaving the company line as it was.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        try {
            String decryptResponse = CryptoUtil.getInstance().decrypt(responseStr);
            JSONArray jsonArray = new JSONArray(decryptResponse);

            // Only the first array element is read, and its message must equal "ok" before
            // companyName is used; any decryption, parsing or missing-key error lands in the catch
            // below and leaves the view untouched.
            topMessage = jsonArray.getJSONObject(0).getString("message");
            if (topMessage.equals("ok")) {
                companyName = jsonArray.getJSONObject(0).getString("companyName");
                // The literal text "null" counts as no company, as does an empty value; a name
                // such as X shows as the prefix resource followed by X.
                if (!TextUtils.isEmpty(companyName) && !"null".equals(companyName)) {
                    companyNameText.setText(getStringRes(R.string.user_top_des) + companyName);
                } else {
                    companyNameText.setText(getStringRes(R.string.user_top_des_no));
                }

            } else {
                ToastUtils.show(getStringRes(R.string.user_get_top_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by PermissionHelper once the permission is held or granted; it leads to the same
     * confirm dialog as the already-granted path.
     */
    void onCallPermissionGranted() {
        dialPhone();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarded to PermissionHelper, which ignores every request code except 3.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }

    /**
     * Runs only when the request was denied and the system would not show a rationale; it shows a
     * toast from a string resource.
     */
    void onCallPermissionDenied() {
        ToastUtils.show(getStringRes(R.string.common_permission_open_tip));
    }
}
