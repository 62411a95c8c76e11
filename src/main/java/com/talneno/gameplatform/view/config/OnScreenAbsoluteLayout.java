package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

/**
 * Root of a full-screen overlay window. show() adds it to the WindowManager and hide() removes it.
 * Subclasses lay out children in pixels against the screen size held in sizePoint.
 */
public class OnScreenAbsoluteLayout extends AbsoluteLayout {
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    protected Point sizePoint = new Point();
    protected Context context;

    public OnScreenAbsoluteLayout(Context context){
        super(context);
        this.context = context;
        init(context);
    }
    private void init(Context context){
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bars. Subclass inits read sizePoint to centre dialogs,
        // and this runs from the super constructor before their fields are set.
        windowManager.getDefaultDisplay().getRealSize(sizePoint);
        this.setMinimumWidth(sizePoint.x);
        this.setMinimumHeight(sizePoint.y);

        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.alpha = 0.99f;
        // Not focusable, so key input stays with the window underneath, and touches outside this
        // view pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if(Build.VERSION.SDK_INT >= 28) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // The overlay window type depends on API level, and either one needs overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    public Context context(){
        return context;
    }

    public void show(){
        // Adding a view that is already attached throws, so call show() once per hide().
        windowManager.addView(this, layoutParams);
    }

    public void hide(){
        windowManager.removeView(this);
    }
}
