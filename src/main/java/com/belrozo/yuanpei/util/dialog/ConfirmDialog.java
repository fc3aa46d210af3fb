/*
 * Wires the cancel and confirm views of dialog_confirm to onClick. When a listener is set, tapping
 * confirm calls onConfirm without closing the dialog, so the listener must dismiss it itself.
 * Cancel, or confirm with no listener, only dismisses.
 */
package com.belrozo.yuanpei.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belrozo.yuanpei.R;

/**
 * "Exit the app?" confirmation; the text is fixed in dialog_confirm.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private OnConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_confirm && listener != null) {
            listener.onConfirm();
        } else {
            dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
