/*
 * Adds nothing to TextView; the two-argument constructor is the one layout inflation calls, and
 * the one-argument one serves creation in code.
 */
package com.belrozo.yuanpei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain TextView used for the watermark labels.
 */
public class BaseTextView extends TextView {

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
