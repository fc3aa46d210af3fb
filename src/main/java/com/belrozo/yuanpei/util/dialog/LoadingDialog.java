/*
 * Holds at most one loading Dialog in static fields, owned by the Activity that opened it. show
 * builds it on first use, replaces it when called from another Activity, updates the message and
 * shows it if hidden. dismiss clears the fields and closes the window unless that Activity is
 * finishing or destroyed.
 */
package com.belrozo.yuanpei.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belrozo.yuanpei.R;

/**
 * One shared loading dialog: show() while showing only updates the message.
 */
public class LoadingDialog {
    private static Dialog dialog;
    private static TextView messageText;

    public static void show(Context context, String message) {
        if (context == null || isGone(context)) {
            return;
        }
        // A dialog owned by another Activity is closed and dropped first, so the next block builds
        // one for this context.
        if (dialog != null && dialog.getOwnerActivity() != context) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.widget_dialog);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(false);
            if (context instanceof Activity) {
                dialog.setOwnerActivity((Activity) context);
            }
            messageText = (TextView) dialog.findViewById(R.id.tv_loading_message);
        }
        // A null message keeps the current text, which for a freshly built dialog is whatever the
        // layout holds.
        if (message != null) {
            messageText.setText(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss() {
        Dialog d = dialog;
        // The fields are cleared before the early returns, so even when dismissal is skipped the
        // next show starts with a new dialog.
        dialog = null;
        messageText = null;
        if (d == null || !d.isShowing()) {
            return;
        }
        Activity owner = d.getOwnerActivity();
        if (owner != null && isGone(owner)) {
            return;
        }
        try {
            d.dismiss();
        } catch (RuntimeException ignored) {
            // window already detached
        }
    }

    private static boolean isGone(Context context) {
        // A context that is not an Activity never counts as gone.
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
