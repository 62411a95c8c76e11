/*
 * Wraps a Dialog showing a title, body, cancel and confirm buttons, and turns it into a progress
 * view when confirmed. The constructor builds everything through init; setContent fills the texts
 * and show displays them. Confirm replaces the body with the R.string.downloading text, hides the
 * confirm button and a divider, reveals the progress bar and then calls onConfirmed; the caller
 * drives progress through getProgressBarDownload. Cancel closes the dialog and then calls
 * onCanceled.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class DownloadDialog {
    private Dialog mDialog;
    private TextView mTextTitle;
    private TextView mTextContent;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private Context mContext;
    private ProgressBar mProgressBarDownload;
    private DownloadDialogListener listener;

    public void setListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The views exist as soon as construction ends, so setContent, show and getProgressBarDownload
     * can be called right away.
     */
    public DownloadDialog(Context context){
        this.mContext = context;
        init();
    }

    public void init(){
        mDialog = new Dialog(mContext, R.style.MyDialog);

        mDialog.setContentView(R.layout.auto_update_layout);
        // The back key and outside taps cannot close it, leaving the buttons or dismiss() as the
        // only ways out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mTextTitle = mDialog.findViewById(R.id.tv_title);
        mTextContent = mDialog.findViewById(R.id.tv_update_content);

        mBtnCancel = mDialog.findViewById(R.id.btn_cancel);
        mBtnConfirm = mDialog.findViewById(R.id.btn_confirm);
        View view = mDialog.findViewById(R.id.view_lineq);
        mProgressBarDownload = mDialog.findViewById(R.id.pb_update);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                mDialog.dismiss();
                if (listener != null){
                    listener.onCanceled();
                }
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open through confirm, and cancel remains as its only button.
                mTextContent.setText(mContext.getString(R.string.downloading));
                mBtnConfirm.setVisibility(View.GONE);
                mBtnCancel.setText(mContext.getString(R.string.cancel));
                view.setVisibility(View.GONE);
                mProgressBarDownload.setVisibility(View.VISIBLE);
                if (listener != null){
                    listener.onConfirmed();
                }
            }
        });

    }

    public void show(){
        mDialog.show();
    }

    public void dismiss(){
        // Does nothing when the dialog is not showing, so it can be called more than once.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    public void setContent(String title, String content) {
        mTextTitle.setText(title);
        // Literal backslash-n sequences become real line breaks, so "a\nb" typed as text shows on
        // two lines; content that Utils.isEmptyString reports empty is shown as blank.
        content = Utils.isEmptyString(content) ? "" : content.replace("\\n", "\n");
        mTextContent.setText(content);
    }

    /**
     * Exposed so the caller can update download progress after onConfirmed.
     */
    public ProgressBar getProgressBarDownload() {
        return mProgressBarDownload;
    }

    public interface DownloadDialogListener {
        void onConfirmed();
        void onCanceled();
    }
}
