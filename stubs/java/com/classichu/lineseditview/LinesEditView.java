// Stand-in for ClassicLinesEditView (GitHub classichu/ClassicLinesEditView), not served by any registry: only the members this app calls.
package com.classichu.lineseditview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bordered multi-line EditText with a "count/max" counter below; android:hint and android:maxLength are honoured. */
public class LinesEditView extends LinearLayout {
    private final EditText edit;

    public LinesEditView(Context context) {
        this(context, null);
    }

    public LinesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint, android.R.attr.maxLength });
        CharSequence hint = a.getText(0);
        final int max = a.getInt(1, 200);
        a.recycle();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(Math.max(1, pad / 8), Color.parseColor("#CCCCCC"));
        setBackground(border);
        setPadding(pad, pad, pad, pad);

        edit = new EditText(context);
        edit.setBackground(null);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setMinLines(3);
        edit.setTextSize(14);
        edit.setTextColor(Color.parseColor("#333333"));
        edit.setHint(hint);
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        final TextView counter = new TextView(context);
        counter.setGravity(Gravity.END);
        counter.setTextSize(12);
        counter.setTextColor(Color.GRAY);
        counter.setText("0/" + max);
        addView(counter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        edit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                counter.setText(s.length() + "/" + max);
            }
        });
    }

    public String getContentText() {
        return edit.getText().toString();
    }
}
