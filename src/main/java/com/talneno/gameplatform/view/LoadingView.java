package com.talneno.gameplatform.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.keyboardsetter.R;

public class LoadingView extends OnScreenAbsoluteLayout {

    private LinearLayout mLayout;
    private boolean isVisible = false;
    private TextView mTextTip;

    public LoadingView(Context context) {
        super(context);

        mLayout = new LinearLayout(context);
        mLayout.setGravity(Gravity.CENTER);

        View view = View.inflate(context, R.layout.layout_dialog_loading, null);
        mTextTip = view.findViewById(R.id.tv_tip);
        mTextTip.setVisibility(GONE);
        mLayout.addView(view);

    }

    /**
     * Left empty: only mLayout is shown, and it goes straight into the window manager, so this
     * view has nothing to place.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {}

    /**
     * Calls must alternate. Adding mLayout twice, or removing it when not added, makes the window
     * manager throw. isVisible is set only after a successful add.
     */
    public void show(boolean show) {
        if (!show) {
            isVisible = false;
            windowManager.removeView(mLayout);
        } else {
            windowManager.addView(mLayout, layoutParams);
            isVisible = true;
        }
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }
}
