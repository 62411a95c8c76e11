/*
 * Builds and shows a custom dialog with an optional title, message and one or two buttons. builder
 * must run first: it inflates the layout, creates the Dialog and hides every part, and all setters
 * then work on the views it found. Each setter only records that its part is wanted. show calls
 * setLayout, which turns those flags into visibility and button backgrounds. Both buttons dismiss
 * the dialog after running the caller's listener.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talneno.keyboardsetter.R;

public class AlertDialog {
    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLayoutBg;
    private TextView mTextTitle;
    private TextView mTextMsg;
    private Button mButtonNeg;
    private Button mButtonPos;
    private ImageView mImageLine;

    /**
     * Default display, read once in the constructor and used only for the dialog width.
     */
    private Display mDisplay;

    /**
     * Set by the matching setters and reset by setGone; setLayout reads them when show is called.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPos = false;
    private boolean showNeg = false;

    public AlertDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.layout_alert_dialog, null);

        mLayoutBg = (LinearLayout) view.findViewById(R.id.ll_background);


        mTextTitle = (TextView) view.findViewById(R.id.tv_title);
        mTextMsg = (TextView) view.findViewById(R.id.txt_msg);
        mButtonNeg = (Button) view.findViewById(R.id.btn_neg);
        mButtonPos = (Button) view.findViewById(R.id.btn_pos);
        mImageLine = (ImageView) view.findViewById(R.id.iv_line);

        setGone();
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);

        // The background is 85% of the display width, so a 1080 pixel display gives 918; its
        // height wraps the content.
        mLayoutBg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (mDisplay.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Before builder runs the views are null, so only the flags are reset.
     */
    public AlertDialog setGone() {
        if (mLayoutBg != null) {
            mTextTitle.setVisibility(View.GONE);
            mTextMsg.setVisibility(View.GONE);
            mButtonNeg.setVisibility(View.GONE);
            mButtonPos.setVisibility(View.GONE);
            mImageLine.setVisibility(View.GONE);
        }
        showTitle = false;
        showMsg = false;
        showPos = false;
        showNeg = false;
        return this;
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        // An empty or null title falls back to the default dialog title string.
        if (TextUtils.isEmpty(title)) {
            mTextTitle.setText(mContext.getString(R.string.dialog_title));
        } else {
            mTextTitle.setText(title);
        }
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        if (TextUtils.isEmpty(msg)) {
            mTextMsg.setText("");
        } else {
            mTextMsg.setText(msg);
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text,
                                         final View.OnClickListener listener) {
       // -1 selects the default colour resource.
       return setPositiveButton(text, -1,listener);
    }

    public AlertDialog setPositiveButton(String text,
                                         int color,
                                         final View.OnClickListener listener) {
        showPos = true;
        if ("".equals(text)) {
            mButtonPos.setText("");
        } else {
            mButtonPos.setText(text);
        }
        // color is a colour resource id resolved through ContextCompat, not a packed colour value;
        // -1 stands for the default.
        if (color==-1){
            color=R.color.color_037BFF;
        }

        mButtonPos.setTextColor(ContextCompat.getColor(mContext,color));

        mButtonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, then the dialog closes whatever the listener did.
                if (listener!=null){
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }


    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return setNegativeButton(text, -1, listener);
    }



    public AlertDialog setNegativeButton(String text,int color,final View.OnClickListener listener) {
        showNeg = true;
        if ("".equals(text)) {
            mButtonNeg.setText("");
        } else {
            mButtonNeg.setText(text);
        }
        if (color==-1){
            color=R.color.color_037BFF;
        }
        mButtonNeg.setTextColor(ContextCompat.getColor(mContext,color));
        mButtonNeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });

        return this;
    }

    /**
     * Only makes views visible and never hides them, so the parts not requested stay hidden only
     * because builder called setGone.
     */
    private void setLayout() {
        // With neither title nor message, an empty title is still made visible.
        if (!showTitle && !showMsg) {
            mTextTitle.setText("");
            mTextTitle.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            mTextTitle.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            mTextMsg.setVisibility(View.VISIBLE);
        }

        // With no button requested, a blank positive button is shown whose only action is to close
        // the dialog.
        if (!showPos && !showNeg) {
            mButtonPos.setText("");
            mButtonPos.setVisibility(View.VISIBLE);
            mButtonPos.setBackgroundResource(R.drawable.alert_dialog_selector);
            mButtonPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Two buttons take the left and right backgrounds with the divider line between them; a
        // single button takes the full-width background.
        if (showPos && showNeg) {
            mButtonPos.setVisibility(View.VISIBLE);
            mButtonPos.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            mButtonNeg.setVisibility(View.VISIBLE);
            mButtonNeg
                    .setBackgroundResource(R.drawable.alert_dialog_left_selector);
            mImageLine.setVisibility(View.VISIBLE);
        }

        if (showPos && !showNeg) {
            mButtonPos.setVisibility(View.VISIBLE);
            mButtonPos
                    .setBackgroundResource(R.drawable.alert_dialog_selector);
        }

        if (!showPos && showNeg) {
            mButtonNeg.setVisibility(View.VISIBLE);
            mButtonNeg
                    .setBackgroundResource(R.drawable.alert_dialog_selector);
        }
    }

    /**
     * Visibility requested by setters called after show takes effect only at the next show.
     */
    public void show() {
        setLayout();
        mDialog.show();
    }

    public boolean isShowing(){
        // False before builder has created the dialog.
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
}
