/*
 * Provides the common frame for the app's screens. onCreate sets a shared layout with a title bar,
 * a content frame and a watermark layer, and subclasses inflate their own layout into the frame.
 * Every screen except WelcomeActivity registers on the event bus and for connectivity broadcasts,
 * and the bus events drive the network toasts and a close-everything command. Screens other than
 * welcome, login and register get the user's name tiled over them as a watermark. After setup it
 * calls initData, initView and initListener, in that order, and then records the activity in a
 * static list that finishAllActivities walks.
 */
package com.belrozo.yuanpei.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.broadcast.NetWorkChangReceiver;
import com.belrozo.yuanpei.util.ToastUtils;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.event.EventMessage;
import com.belrozo.yuanpei.util.store.UserInfoStore;
import com.belrozo.yuanpei.view.BaseRelativeLayout;
import com.belrozo.yuanpei.view.BaseTextView;
import com.belrozo.yuanpei.view.CommonTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {
    //set when the network is lost, so the restore toast only shows after an error
    private boolean networkErrorShown = false;
    private NetWorkChangReceiver networkReceiver;
    //all open activities, so they can be finished at once
    private static List<Activity> activityStack = new ArrayList<>();
    private CommonTitle titleBar;
    private FrameLayout contentLayout;
    private BaseRelativeLayout watermarkLayout;
    private String watermarkText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // A translucent status bar lets content draw under it, which is why the title bar is
            // given the status-bar height below.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        titleBar = (CommonTitle) findViewById(R.id.re_common_title);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        watermarkLayout = (BaseRelativeLayout) findViewById(R.id.rl_base_watermark);
        // Chosen by simple class name, so renaming a subclass changes its behaviour. onDestroy
        // repeats this same test so that only screens that registered try to unregister.
        if (!getClass().getSimpleName().equals("WelcomeActivity")) {
            if (titleBar != null) {
                titleBar.setStateBarHeight(((MyApplication) getApplication()).getStatusBarHeight());
            }
            AppEventBus.getInstance().register(this);
            registerNetworkReceiver();
        }

        if (getClass().getSimpleName().equals("WelcomeActivity") || getClass().getSimpleName().equals("LoginActivity") || getClass().getSimpleName().equals("RegistActivity")) {
            watermarkLayout.setVisibility(View.GONE);
        } else {
            watermarkLayout.setVisibility(View.VISIBLE);
            // The name is read once at creation. The drawing is posted so the layout has a
            // measured width and height when drawWatermark runs.
            watermarkText = UserInfoStore.getInstance(getApplicationContext()).getUserName();
            watermarkLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawWatermark(watermarkLayout);
                }
            });
        }

        // Subclass hooks run in this fixed order, so fields set in initData are ready for
        // initView, and listeners are attached last.
        initData(savedInstanceState);
        initView();
        initListener();
        addActivity(this);
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetWorkChangReceiver();
        registerReceiver(networkReceiver, filter);
    }

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void initListener();

    /**
     * Attaches the inflated layout directly to the content frame, under the shared title bar.
     */
    protected void inflateContent(int layoutId) {
        LayoutInflater.from(this).inflate(layoutId, contentLayout);
    }

    /**
     * Code 0 marks the network as lost and shows the error toast. Code 1 shows the restored toast
     * only after a loss, then clears the flag, so "connected" events without an earlier loss stay
     * silent. Code 2 closes every tracked activity. Each registered activity keeps its own flag
     * and reacts on its own.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
        switch (eventMessage.getCode()) {
            case 0:
                networkErrorShown = true;
                String error = getStringRes(R.string.base_internet_error);
                ToastUtils.show(error);
                break;
            case 1:
                if (networkErrorShown) {
                    String normal = getStringRes(R.string.base_internet_normal);
                    ToastUtils.show(normal);
                    networkErrorShown = false;
                }
                break;
            case 2:
                finishAllActivities();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeActivity(this);
        // Must match the name test in onCreate, since WelcomeActivity never registered the bus or
        // the receiver.
        if (!getClass().getSimpleName().equals("WelcomeActivity")) {
            AppEventBus.getInstance().unregister(this);
            unregisterReceiver(networkReceiver);
        }
    }

    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice; removeActivity's check
        // makes a repeat removal a no-op.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    public void finishAllActivities() {
        // finish() only schedules destruction, so onDestroy's removal does not change the list
        // during this loop; already-finishing screens are skipped.
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The title helpers below all do nothing when the layout has no title bar.
     */
    public void setTitleVisible(boolean visible) {
        if (titleBar == null) {
            return;
        }
        if (visible) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        if (titleBar == null) {
            return;
        }
        titleBar.setBackListener(listener);
    }

    public void setTitleText(String title) {
        if (titleBar == null) {
            return;
        }
        // A null or empty title leaves the current text unchanged.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
    }

    public void setFunctionItem(int res, CommonTitle.FunctionListener listener) {
        if (titleBar == null) {
            return;
        }
        titleBar.setFunction(res, listener);
    }

    public void setFunctionVisible(int visibility) {
        if (titleBar == null) {
            return;
        }
        titleBar.setFunctionVisible(visibility);
    }

    public void setStatusBarColor(int color) {
        if (titleBar == null) {
            return;
        }
        titleBar.setStateBarBgByColor(color);
    }

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    // tiles rotated text over the layout in a staggered grid
    private void drawWatermark(BaseRelativeLayout rootView) {
        // Places labels on a checkerboard of 9 rows and 4 columns. A label is placed only where
        // the row and column differ in parity. E.g. for a 1080x1900 view: the usable height is
        // 1800, so the row step is 450, and the column step is (1080-200)/4 = 220. Row 1 then gets
        // columns 2 and 4, at left margins 270 and 710.
        int screenWith = rootView.getWidth();
        int screenHeight = rootView.getHeight() - 100;
        int waterRow = 3 + 1;
        int waterCol = 3 + 1;
        int top = screenHeight / waterRow;
        int left = (screenWith - 200) / waterCol;
        // tan 30° raises each label in proportion to its left margin, matching the -30° rotation.
        // E.g. row 1, column 2: top = 450 - (int)(270*0.577) = 450 - 155 = 295.
        double slope = Math.tan(Math.PI / 6);
        for (int i = 1; i <= 9; i++) {
            for (int j = 1; j <= waterCol; j++) {
                if (((i % 2 == 0) && (j % 2 != 0))
                        || (i % 2 != 0) && (j % 2 == 0)) {
                    int marginleft = (j - 1) * left + 50;
                    int margintop = i * top - (int) (marginleft * slope);
                    BaseTextView textView = new BaseTextView(this);
                    textView.setText(watermarkText);
                    textView.setTextSize(13);
                    textView.setRotation(-30);
                    // The 0x33 alpha makes the grey text faint.
                    textView.setTextColor(Color.parseColor("#33bbbbbb"));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = marginleft;
                    lp.topMargin = margintop;
                    rootView.addView(textView, lp);
                }
            }
        }
    }
}
