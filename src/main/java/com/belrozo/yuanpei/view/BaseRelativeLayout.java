/*
 * Moves itself to the end of its parent's child order once attached, so it draws above its
 * siblings. It refuses every touch in dispatchTouchEvent, so neither it nor its children consume
 * one, and the parent offers the touch to the views beneath.
 */
package com.belrozo.yuanpei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Watermark overlay: drawn above its siblings, lets every touch through.
 */
public class BaseRelativeLayout extends RelativeLayout {

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bringToFront();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
