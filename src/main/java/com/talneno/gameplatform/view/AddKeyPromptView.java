/*
 * Builds a floating prompt box centered on the screen, with a pressed-key icon, prompt text below
 * it and a delete button in the top-right corner. show adds or removes the whole view through the
 * inherited window manager and records the state that isShown reports. Pressing delete removes the
 * prompt and asks the keyboard setter to drop its reference.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.keyboardsetter.R;

public class AddKeyPromptView extends OnScreenAbsoluteLayout{
    /**
     * Tracks whether the view is attached to the window manager; show keeps it in step.
     */
    private boolean isVisible=false;

    public AddKeyPromptView(Context context) {
        super(context);
        init(context);
    }


    /**
     * Asks the window manager to add or remove on every call without checking state, so callers
     * pair show(true) with show(false) and can consult isShown first.
     */
    public void show(boolean visible) {
        if (!visible) {
            isVisible = false;
            windowManager.removeView(this);
        } else {
            windowManager.addView(this, layoutParams);
            isVisible = true;
        }
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }



    private void init(Context context) {
        setWillNotDraw(false);

        int screenwidth = Utils.getScreenWidth();
        int screenheight = Utils.getScreenHeight();
        // The box is boxSize wide and boxSize high, and every child position is relative to it.
        int boxSize = Utils.dp2px(context, 300);

        AbsoluteLayout alayout = new AbsoluteLayout(context);
        alayout.setBackgroundResource(R.mipmap.settingbox_bottom_frame);
        // vertical position of the pressed icon, also used to place the prompt text
        int pressedY;
        {
            /// Pressed圖示
            ImageView imageview = new ImageView(context);
            imageview.setBackgroundResource(R.mipmap.pressed);

            int imgw = Utils.dp2px(context, 50);
            int imgh = Utils.dp2px(context, 60);
            int x = (boxSize - imgw)/ 2;
            // 120 is raw pixels while the other sizes are in dp. At density 2: boxSize=600, imgh=120,
            // so pressedY=(600-120-120)/2=180.
            pressedY = (boxSize - imgh - 120) / 2;

            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(imgw, imgh, x, pressedY);
            alayout.addView(imageview, params);
        }
        {
            /// 文字
            String promptStr = context.getString(R.string.add_macro_termination_key_prompt);
            TextView prompttv = new TextView(context);
            prompttv.setText(promptStr);
            prompttv.setTextSize(16);
            prompttv.setTextColor(Color.WHITE);

            int namew = Utils.getTextWidth(prompttv, promptStr);
            // The text sits halfway between the icon top and the box bottom: with boxSize 600 and
            // pressedY 180, y = 600 - 420/2 = 390. Its height, 60, is in raw pixels.
            int y = boxSize - (boxSize - pressedY) / 2;
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(namew, 60, (boxSize - namew) / 2, y);
            alayout.addView(prompttv, params);
        }

        {
            // 刪除鈕
            ImageView imageview = new ImageView(context);
            imageview.setBackgroundResource(R.mipmap.gray_delete);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removed first, so the setting layout then only clears its reference, and the macro
                    // layout's own prompt closes too.
                    AddKeyPromptView.this.show(false);
                    ApplicationContext.getInstance().getKeyBoardSetter().clearAddKeyPromptView();
                }
            });

            // 80 is in raw pixels; x = boxSize - 80 and y = 0 put the button in the box's
            // top-right corner.
            int bw = 80;
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bw , bw,boxSize - bw, 0);
            alayout.addView(imageview, params);
        }


        // Centers the box: on a 1920 by 1080 screen with boxSize 600, x = 660 and y = 240.
        int x = (screenwidth - boxSize) / 2;
        int y = (screenheight - boxSize) / 2;
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(boxSize, boxSize, x, y);
        this.addView(alayout, params);
    }


}
