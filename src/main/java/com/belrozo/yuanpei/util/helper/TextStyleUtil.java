/*
 * Turns a price string into a SpannableString and sets it on a TextView: setPriceStyle colours all
 * of it red and sizes the number, and setNormalStyle colours it grey. Both treat null text as
 * empty, and mark skips empty ranges.
 */
package com.belrozo.yuanpei.util.helper;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.belrozo.yuanpei.R;

/**
 * Price text styles (after AddCartDialog.setPriceText).
 */
public class TextStyleUtil {

    // accent: red, the integer part of the number bigger than the decimals
    public static void setPriceStyle(Context context, TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        mark(span, new ForegroundColorSpan(context.getResources().getColor(R.color.widget_price_red)), 0, text.length());
        // Skips to the first digit: for "¥12.50" the whole text is red, "12" gets 18dp and ".50"
        // gets 14dp, while "¥" keeps the view's own size.
        int start = 0;
        while (start < text.length() && !Character.isDigit(text.charAt(start))) {
            start++;
        }
        int dot = text.indexOf('.', start);
        int intEnd = dot < 0 ? text.length() : dot;
        // With no dot, the number runs to the end and gets 18dp throughout; text with no digit
        // gets no size span at all.
        mark(span, new AbsoluteSizeSpan(18, true), start, intEnd);
        mark(span, new AbsoluteSizeSpan(14, true), intEnd, text.length());
        textView.setText(span, TextView.BufferType.SPANNABLE);
    }

    // the member's sell-price label: normal size, grey
    public static void setNormalStyle(Context context, TextView textView, String text) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        mark(span, new ForegroundColorSpan(context.getResources().getColor(R.color.widget_text_grey)), 0, span.length());
        textView.setText(span, TextView.BufferType.SPANNABLE);
    }

    private static void mark(SpannableString span, Object what, int start, int end) {
        if (start < end) {
            // Android rejects zero-length SPAN_EXCLUSIVE_EXCLUSIVE spans, which is why start must
            // be below end.
            span.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
