/*
 * Wraps a cancelable confirmation dialog built from auto_delete_layout: both buttons close it, and
 * only the confirm button then calls the listener set through setListener. The Dialog is built
 * once in the constructor, so show and dismiss can be called repeatedly on the same instance.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talneno.keyboardsetter.R;

public class DeleteDialog {
    private Context context;
    private Dialog deleteDialog;

    public void setListener(DeleteDialogListener listener) {
        this.listener = listener;
    }

    private DeleteDialogListener listener;

    public interface DeleteDialogListener {
        void onConfirmed();
    }

    public DeleteDialog(Context context) {
        this.context = context;
        init();
    }

    /**
     * Back press or a touch outside cancels the dialog the same way as the cancel button, without
     * calling the listener.
     */
    public void init() {
        deleteDialog = new Dialog(context, R.style.MyDialog);
        deleteDialog.setContentView(R.layout.auto_delete_layout);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        Button cancel = (Button) deleteDialog.findViewById(R.id.btn_cancel);
        Button confirm = (Button) deleteDialog.findViewById(R.id.btn_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Dismisses before notifying; with no listener set, confirm only closes the
                // dialog.
                if (listener != null) listener.onConfirmed();
            }
        });
    }

    public void show() {
        deleteDialog.show();
    }

    /**
     * The check makes dismiss a no-op when the dialog is already hidden.
     */
    public void dismiss() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
}
