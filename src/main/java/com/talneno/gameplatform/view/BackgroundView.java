/*
 * A plain black, 60% opaque overlay window placed at the origin. It is square, with a side equal
 * to the larger requested size plus 200 pixels. show and hide add and remove it through the window
 * manager, and each does nothing when the view is already in that state. It is neither focusable
 * nor touch-modal, so key input stays elsewhere and touches outside its bounds pass through.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BackgroundView extends ViewGroup {
    private boolean displayed = false;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    public BackgroundView(Context context, int viewWidth, int viewHeight) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // For a 1920 by 1080 request the window is 2120 pixels square, so it covers the requested
        // size in either orientation.
        int internalSize = Math.max(viewWidth, viewHeight);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.TRANSLUCENT;

        int margin = 200;
        layoutParams.width = internalSize + margin;
        layoutParams.height = internalSize + margin;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.alpha = 0.6f;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                ;

        layoutParams.dimAmount = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        layoutParams.systemUiVisibility = SYSTEM_UI_FLAG_LOW_PROFILE;
        // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }


        setMinimumWidth(viewWidth);
        setMinimumHeight(viewHeight);
        setBackgroundColor(Color.BLACK);
    }

    public void show() {
        if (displayed) {
            return;
        }

        windowManager.addView(this, layoutParams);
        displayed = true;
    }

    public void hide() {
        if (!displayed) {
            return;
        }
        windowManager.removeView(this);
        displayed = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
