/*
 * Inflates its own layout into itself and keeps the status-bar spacer, back button, title text and
 * function button for the setters to change. The back button finishes the hosting activity until
 * setBackListener replaces that listener. setFunction shows the function button and turns it into
 * a toggle: each click flips its selected state before the listener is told the new state.
 */
package com.belrozo.yuanpei.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;

/**
 * The shared title bar: status-bar spacer, back button, centred title, checkable function button.
 */
public class CommonTitle extends RelativeLayout {
    private final View stateBar;
    private final ImageView backButton;
    private final TextView titleText;
    private final ImageView functionButton;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
        stateBar = findViewById(R.id.vi_title_state_bar);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        functionButton = (ImageView) findViewById(R.id.iv_title_function);
        // default: close the screen
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not itself an Activity, for example a wrapper around one, the
                // default back click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setStateBarHeight(int height) {
        // The layout params are present here because the spacer comes from the layout inflated
        // into this view.
        ViewGroup.LayoutParams lp = stateBar.getLayoutParams();
        lp.height = height;
        stateBar.setLayoutParams(lp);
    }

    public void setStateBarBgByColor(int color) {
        stateBar.setBackgroundColor(color);
    }

    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setFunction(int drawableRes, final FunctionListener listener) {
        functionButton.setImageResource(drawableRes);
        functionButton.setVisibility(VISIBLE);
        functionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state lives on the view and a later setFunction call does not reset
                // it, so a second listener starts from whatever state the button already had.
                v.setSelected(!v.isSelected());
                if (listener != null) {
                    listener.onFunctionClick(v.isSelected());
                }
            }
        });
    }

    public void setFunctionVisible(int visibility) {
        functionButton.setVisibility(visibility);
    }

    public interface FunctionListener {
        void onFunctionClick(boolean isChecked);
    }
}
