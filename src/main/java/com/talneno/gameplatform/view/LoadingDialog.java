/*
 * A progress dialog with a fixed style and layout. The nested Builder collects whether the tip
 * text shows and how the dialog may be cancelled, and create applies these choices to a new
 * dialog.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.talneno.keyboardsetter.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public static class Builder {
        private Context context;
        /**
         * By default the tip is shown, and because both cancel flags start false, neither back nor
         * an outside tap dismisses the dialog unless they are set.
         */
        private boolean isShowMessage = true;
        private boolean isCancelable;
        private boolean isCancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(R.layout.layout_dialog_loading);
            // setContentView must come first because findViewById returns null before it; the
            // layout must contain tv_tip.
            dialog.findViewById(R.id.tv_tip).setVisibility(isShowMessage ? View.VISIBLE : View.GONE);
            dialog.setCancelable(isCancelable);
            dialog.setCanceledOnTouchOutside(isCancelOutside);
            return dialog;
        }
    }
}
