/*
 * Shows dialog_collection_delete, with the cancel and confirm buttons both routed to onClick. When
 * a listener is set, confirm only calls onConfirm and leaves the dialog open, so the listener has
 * to dismiss it. Cancel, or confirm with no listener, just dismisses.
 */
package com.belrozo.yuanpei.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belrozo.yuanpei.R;

/**
 * Generic "delete?" confirmation, used for favourites and cart rows.
 */
public class CollectionDeleteDialog extends Dialog implements View.OnClickListener {
    private OnDeleteConfirmListener listener;

    public CollectionDeleteDialog(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.dialog_collection_delete);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
    }

    public void setOnDeleteConfirmListener(OnDeleteConfirmListener listener) {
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

    public interface OnDeleteConfirmListener {
        void onConfirm();
    }
}
