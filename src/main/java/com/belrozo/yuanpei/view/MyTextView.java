/*
 * Adds nothing to TextView; layouts inflate it through the two-argument constructor, and code can
 * use the one-argument one.
 */
package com.belrozo.yuanpei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView used in layouts (the product price).
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
