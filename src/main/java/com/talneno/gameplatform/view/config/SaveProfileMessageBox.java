package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.macro.ModeView;
import com.talneno.keyboardsetter.R;

/**
 * A save dialog. Confirm passes the chosen zero-based page to the listener.
 */
public class SaveProfileMessageBox extends OnScreenAbsoluteLayout {

    public interface MessageBoxListener {
        void onConfirmed(int selectIndex);
    }

    private TextView textView;
    private AbsoluteLayout contentLayout;
    private int width = 1050, height = 850;
    private SettingBox settingBox;
    private MessageBoxListener listener;
    private float density;
    private ModeView modeView;
    private int layoutHeight;
    /**
     * Stays 0 if the user never picks a mode.
     */
    private int page = 0;

    public SaveProfileMessageBox(Context context) {
        super(context);
        init(context);
    }

    public void setListener(MessageBoxListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        width = Utils.dp2px(context, 350);
        height = Utils.dp2px(context, 280);
        int x = (sizePoint.x - width) / 2;
        int y = (sizePoint.y - height) / 2;

        settingBox = new SettingBox(context);
        settingBox.init(context, width, height, new SettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                // setListener must be called before confirm is tapped, since listener is used
                // without a check.
                hide();
                listener.onConfirmed(page);
            }

            @Override
            public void onCanceled() {
                hide();
            }

            @Override
            public void onSetting(int type) {

            }
        });
        settingBox.setTitle(context.getString(R.string.preservation));
        Utils.addView(this, settingBox, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);

        AbsoluteLayout content = new AbsoluteLayout(context);
        // The content height is the box minus 115dp for title and buttons. At density 2: 560 - 230
        // = 330.
        layoutHeight = height -Utils.dp2px(context, 115);
        // Must run after layoutHeight is set, because the mode view's top is layoutHeight / 2.
        newContentLayout();
        // This is 10px narrower than the box, with 5px on each side.
        Utils.addView(content, contentLayout, width - 10, layoutHeight, (width-(width - 10)) / 2, 0);

        settingBox.setContentView(content);
    }

    public void setTitle(String title) {
        settingBox.setTitle(title);
    }

    public void hideConfirmBtn(boolean flag) {
        settingBox.hideConfirmBtn(flag);
    }

    /**
     * Writes to whichever text view is current. After verticalScreenPrompts() that is the prompt.
     */
    public void setContext(String context) {
        textView.setText(context);
    }

    /**
     * Replaces all content with a single prompt and hides confirm. Nothing here brings the mode
     * view back.
     */
    public void verticalScreenPrompts() {
        contentLayout.removeAllViews();
        textView = newTextView();
        String text = context.getString(R.string.portrait_preservation_prompt);
        textView.setText(text);
        int textWidth = Utils.getTextWidth(textView, text);
        Utils.addView(contentLayout, textView, textWidth, 60,
                (width - textWidth) / 2, (layoutHeight - 60) / 2);
        hideConfirmBtn(true);
    }

    private void newContentLayout() {
        contentLayout = new AbsoluteLayout(context);
        textView = newTextView();
        int textViewWidth = width - Utils.dp2px(context, 70);
        int left = (width - textViewWidth) / 2;
        Utils.addView(contentLayout, textView, textViewWidth,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, left, 0);

        modeView = new ModeView(context, textViewWidth);
        modeView.setListener(new ModeView.OnClickListener() {
            @Override
            public void onClicked(int index, Object args) {
                // Stores a zero-based page, so index 1 becomes page 0.
                page = index - 1;
            }
        });
        modeView.showPage();
        int top = layoutHeight / 2;
        Utils.addView(contentLayout, modeView, textViewWidth,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, left, top);
    }

    /**
     * Also reassigns the textView field, not just the returned view.
     */
    private TextView newTextView() {
        textView = new TextView(context);
        textView.setText(R.string.page_content);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.LEFT);
        return textView;
    }

}
