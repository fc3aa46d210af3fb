/*
 * Builds a bottom-anchored Dialog from dialog_action_sheet and fills its item container with one
 * row per addSheetItem call, in call order. builder creates the dialog, and addSheetItem and show
 * call it themselves when no dialog exists yet, so the usual chain is constructor, addSheetItem
 * several times, then show. Every row and the cancel row dismiss the dialog on tap, and a row then
 * reports its position to its own listener.
 */
package com.belrozo.yuanpei.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrozo.yuanpei.R;

/**
 * iOS-style bottom sheet: a list of items plus a cancel row.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new Dialog and item container, so calling it again after items were added
     * drops those items.
     */
    public ActionSheetDialog builder() {
        dialog = new Dialog(context, R.style.widget_dialog);
        dialog.setContentView(R.layout.dialog_action_sheet);
        itemLayout = (LinearLayout) dialog.findViewById(R.id.ll_sheet_items);
        dialog.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Sizes the window to full width and content height at the bottom, sliding in with the
        // platform's input-method animation.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetColor color, final OnSheetItemClickListener listener) {
        if (dialog == null) {
            builder();
        }
        // Rows are numbered from 0 in the order they were added: the third addSheetItem call
        // reports which = 2.
        final int which = itemLayout.getChildCount();
        TextView item = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.dialog_action_sheet_item, itemLayout, false);
        item.setText(text);
        // Only Red picks the red colour; Blue and null both get blue.
        item.setTextColor(context.getResources().getColor(
                color == SheetColor.Red ? R.color.widget_sheet_red : R.color.widget_sheet_blue));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs while the sheet is
                // already closing; a null listener just closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        itemLayout.addView(item);
        return this;
    }

    public void show() {
        if (dialog == null) {
            builder();
        }
        dialog.show();
    }

    public enum SheetColor {
        Blue, Red
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
