// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, Chris Banes), not served by any registry: only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A header above the refreshable view; pulling down while the view is at its top and letting go past the threshold refreshes. */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private final TextView header;
    private final T refreshableView;
    private final int touchSlop, threshold;
    private OnRefreshListener<T> listener;
    private boolean refreshing, pulling;
    private float downX, downY;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (56 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.DKGRAY);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // The header snaps shut at once here, whereas the library scrolls it back with an
        // animation.
        setHeaderHeight(0);
    }

    /** Children from XML go into the refreshable view. */
    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // If the refreshable view is not a ViewGroup, the child is added to this layout instead,
        // whereas the library throws UnsupportedOperationException.
        if (refreshableView instanceof ViewGroup) ((ViewGroup) refreshableView).addView(child, params);
        else super.addView(child, index, params);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int h = (int) Math.max(0, (ev.getY() - downY) / 2);
            setHeaderHeight(h);
            header.setText(h >= threshold ? "释放立即刷新" : "下拉刷新");
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (header.getLayoutParams().height >= threshold) {
                refreshing = true;
                setHeaderHeight(threshold);
                header.setText("正在刷新...");
                if (listener != null) listener.onRefresh(this);
            } else {
                setHeaderHeight(0);
            }
        }
        return true;
    }

    /** Notes where a touch starts; true while it is a pull down from the top. */
    private boolean track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && !refreshing) {
            float dy = ev.getY() - downY;
            pulling = dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !refreshableView.canScrollVertically(-1);
        }
        return pulling;
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }
}
