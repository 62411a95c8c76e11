/*
 * A modal loading dialog whose only way out is its stop text. The dialog is not cancelable, and
 * pressing stop dismisses it and then notifies the listener. builder must be called before show,
 * since it creates the dialog.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

public class CustomLoadingView {
    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLayoutBg;
    private TextView mTextStop;
    /**
     * Optional, and may be set before or after builder because the click handler reads it at click
     * time.
     */
    private LoadingListener listener;
    private Display mDisplay;

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    public CustomLoadingView(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    public CustomLoadingView builder() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.layout_custom_loading, null);
        mLayoutBg = (LinearLayout) view.findViewById(R.id.ll_bg);
        mTextStop = (TextView) view.findViewById(R.id.tv_stop);

        mTextStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onStopped();
                }
            }
        });

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        // The background is 65% of the display width, as a square widened by 60 pixels: a 1080
        // pixel display gives 762 by 702.
        int width = (int) (mDisplay.getWidth() * 0.65);
        mLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(
                width + 60, width));

        return this;
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing(){
        if(mDialog!=null ){
            return mDialog.isShowing();
        }
        return false;
    }

    public void dismiss(){
        if (mDialog!=null ){
            mDialog.dismiss();
        }
    }

    /**
     * Implemented by callers that need to know when the user stopped the loading.
     */
    public interface LoadingListener {
        void onStopped();
    }
}
