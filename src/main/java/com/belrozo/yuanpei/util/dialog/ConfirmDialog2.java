/*
 * Adds a settable title and confirm-button text to the two-button dialog_confirm2 layout; both
 * setters write straight into the TextViews found in the constructor. When a listener is set,
 * confirm calls onConfirm and leaves the dialog open for the listener to dismiss; cancel, or
 * confirm without a listener, dismisses.
 */
package com.belrozo.yuanpei.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrozo.yuanpei.R;

/**
 * Confirmation with a settable title and button text; defaults ask to call customer service.
 */
public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    private final TextView titleText;
    private final TextView confirmText;
    private OnConfirmListener listener;

    public ConfirmDialog2(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.dialog_confirm2);
        titleText = (TextView) findViewById(R.id.tv_dialog_title);
        confirmText = (TextView) findViewById(R.id.tv_dialog_confirm);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    // the dialog's own title view, not the window title
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the stored confirm TextView itself, not by id.
        if (v == confirmText && listener != null) {
            listener.onConfirm();
        } else {
            dismiss();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
