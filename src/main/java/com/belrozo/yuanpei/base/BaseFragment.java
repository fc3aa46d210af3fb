/*
 * Gives fragments a lazy-loading life cycle driven by setUserVisibleHint. onLazyLoad fires, 300 ms
 * late, once both the view exists and the fragment is visible, whichever of the two comes second.
 * Later times it is shown call onVisible after the same delay. The first hide calls onFirstHidden
 * and later hides call onHidden. onCreateView builds the shared layout, runs initViews,
 * initListeners and initData, sizes the status-bar strip and joins the event bus; onDestroy undoes
 * the bus registration and the pending callbacks.
 */
package com.belrozo.yuanpei.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badoo.mobile.util.WeakHandler;
import com.belrozo.yuanpei.R;
import com.belrozo.yuanpei.util.event.AppEventBus;
import com.belrozo.yuanpei.util.event.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    /**
     * Created with the fragment and set to null in onDestroy, after its pending runnables are
     * removed.
     */
    WeakHandler delayHandler = new WeakHandler();

    private boolean viewReady;
    private boolean isFirstVisit = true;
    private boolean isFirstHide = true;
    /**
     * Written only by setUserVisibleHint; it gates the lazy load together with viewReady.
     */
    public boolean userVisible;

    View rootView;
    private View stateBarView;
    private FrameLayout contentLayout;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        // Covers the case where the visible hint came before the view existed; if the view is
        // rebuilt while visible, onLazyLoad fires again.
        lazyLoadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            // The first-visit flag clears even if the view isn't ready yet; onViewCreated then
            // runs the load.
            if (isFirstVisit) {
                isFirstVisit = false;
                lazyLoadIfReady();
            } else {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onVisible();
                    }
                }, 300L);
            }
        } else {
            userVisible = false;
            // Only the first false hint goes to onFirstHidden; every later one goes to onHidden.
            if (isFirstHide) {
                isFirstHide = false;
                onFirstHidden();
            } else {
                onHidden();
            }
        }
    }

    // loads only once the view exists and the fragment is shown
    private void lazyLoadIfReady() {
        if (viewReady && userVisible) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLazyLoad();
                }
            }, 300L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_base, null);
        stateBarView = rootView.findViewById(R.id.vi_state_bar);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        // Subclass hooks run before the status-bar strip is sized and before the bus registration.
        initViews();
        initListeners();
        initData();
        initStateBar();
        AppEventBus.getInstance().register(this);
        return rootView;
    }

    protected void addContentView(View view) {
        contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initStateBar() {
        int statusBarHeight = ((MyApplication) getActivity().getApplication()).getStatusBarHeight();
        if (stateBarView == null) {
            return;
        }
        // Height 0 means the platform dimen wasn't found, so a 40-pixel fallback is used. Below
        // Lollipop the strip collapses to 0, matching BaseActivity, which only makes the status
        // bar translucent on Lollipop and later.
        if (statusBarHeight == 0) {
            statusBarHeight = 40;
        }
        ViewGroup.LayoutParams parm = stateBarView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parm.height = statusBarHeight;
        } else {
            parm.height = 0;
        }
        stateBarView.setLayoutParams(parm);
    }

    public void setStateBarVisible(boolean visible) {
        if (stateBarView == null) {
            return;
        }
        if (visible) {
            stateBarView.setVisibility(View.VISIBLE);
        } else {
            stateBarView.setVisibility(View.GONE);
        }
    }

    public void setStateBarColor(int color) {
        if (stateBarView == null) {
            return;
        }
        stateBarView.setBackgroundColor(color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppEventBus.getInstance().unregister(this);
        // Drops any pending lazy-load or onVisible runnable so none fires after destruction.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler = null;
    }

    public String getStringRes(int resId) {
        // Needs the fragment to be attached to an activity when it is called.
        return getActivity().getResources().getString(resId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage eventMessage) {
    }


    protected void onLazyLoad() {
    }

    protected void onVisible() {
    }

    protected void onHidden() {
    }

    protected void onFirstHidden() {
    }

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

}
