/*
 * Builds the trigger settings page as two panels side by side. The left panel is a fixed picture
 * of a gamepad with two trigger images. The right panel, on a coloured background and aligned to
 * the right edge, holds a labelled DoubleSlideSeekBar for each of the left and right triggers.
 * Each bar starts from the stored range and writes its new minimum and maximum straight into the
 * MacroTrigger inside the given MacroProfile. The x and y fields work as a scratch cursor that
 * each builder overwrites for its own coordinates.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.entity.MacroTrigger;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.DoubleSlideSeekBar;
import com.talneno.keyboardsetter.R;

public class TriggerView extends AbsoluteLayout {

    private Context context;

    /**
     * leftWidth and rightWidth are the widths of the two panels; the right panel starts at width
     * minus rightWidth, so it ends at the right edge.
     */
    private final int width;
    private final int height;
    private final int leftWidth;
    private final int rightWidth;

    private int x = 40;
    private int y = 20;

    private AbsoluteLayout layout;

    private MacroTrigger macroTrigger;

    private AbsoluteLayout leftLayout;
    private AbsoluteLayout rightLayout;

    public TriggerView(Context context, MacroProfile macroProfile, int width, int height,
                       int leftWidth, int rightWidth) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        // A missing trigger is created and stored in the profile first, so changes from the
        // sliders reach the profile.
        if (macroProfile.getTrigger() == null) {
            macroProfile.setTrigger(new MacroTrigger());
        }
        this.macroTrigger = macroProfile.getTrigger();
        init();
    }

    /**
     * x and y are set here, but each panel builder overwrites them with its own coordinates.
     */
    private void init() {
        layout = new AbsoluteLayout(context);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);

        addTriggerLeftLayout();
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(leftWidth, height, 0, 0);
        layout.addView(leftLayout, params);

        addTriggerRightLayout();
        params = new AbsoluteLayout.LayoutParams(rightWidth, height, width - rightWidth, 0);
        layout.addView(rightLayout, params);

        addView(layout);
    }

    /**
     * A fixed picture: a 300x200dp pad image at (33dp, 60dp) and two 70dp trigger images at y
     * 40dp, x 56dp and 245dp, which overlap the pad's top edge.
     */
    private void addTriggerLeftLayout() {
        leftLayout = new AbsoluteLayout(context);

        ImageView gamePadImg = new ImageView(context);
        gamePadImg.setBackgroundResource(R.mipmap.m_gamepad_bg);
        int width = Utils.dp2px(this.context, 300);
        int height = Utils.dp2px(this.context, 200);
        x = Utils.dp2px(context, 33);
        y = Utils.dp2px(context, 60);
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(width, height, x, y);
        leftLayout.addView(gamePadImg, params);

        ImageView leftImg = new ImageView(context);
        leftImg.setBackgroundResource(R.mipmap.m_trigger);
        width = Utils.dp2px(this.context, 70);
        height = Utils.dp2px(this.context, 70);
        x = Utils.dp2px(context, 56);
        y = Utils.dp2px(context, 40);
        params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        leftLayout.addView(leftImg, params);

        ImageView rightImg = new ImageView(context);
        rightImg.setBackgroundResource(R.mipmap.m_trigger);
        x = Utils.dp2px(context, 245);
        params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        leftLayout.addView(rightImg, params);
    }

    private void addTriggerRightLayout() {
        rightLayout = new AbsoluteLayout(context);
        rightLayout.setBackgroundResource(R.color.color_33383B);

        // The slider width is rightWidth minus 180 raw pixels, not dp.
        int seekBarWidth = rightWidth - 180;

        String title = context.getString(R.string.left_trigger);
        TextView leftTriggerView = new TextView(context);
        leftTriggerView.setText(context.getString(R.string.left_trigger));
        leftTriggerView.setTextSize(13);
        leftTriggerView.setTextColor(Color.WHITE);
        int width = Utils.getTextWidth(leftTriggerView, title);
        // The same 20dp height is used for both labels.
        int height = Utils.dp2px(context, 20);
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(width, height, x, y);
        rightLayout.addView(leftTriggerView, params);

        DoubleSlideSeekBar leftSeekBar = new DoubleSlideSeekBar(context);
        int barHeight = Utils.dp2px(context, 40);
        leftSeekBar.init(barHeight, 0, 100,
                new DoubleSlideSeekBar.OnRangeListener() {
                    // The listener cuts the float ends down to int before storing them, so 37.8 is
                    // stored as 37.
                    @Override
                    public void onRanged(float min, float max) {
                        macroTrigger.setLeftMin((int) min);
                        macroTrigger.setLeftMax((int) max);
                    }
                });
        // Sets the slider to the stored range after the listener is in place.
        leftSeekBar.setRange(macroTrigger.getLeftMin(), macroTrigger.getLeftMax());

        // Vertical stack in dp: left label at 10, left slider at 36, right label at 102, right
        // slider at 128.
        y += Utils.dp2px(context, 26);
        params =
                new AbsoluteLayout.LayoutParams(seekBarWidth,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
        rightLayout.addView(leftSeekBar, params);

        title = context.getString(R.string.right_trigger);
        TextView rightTriggerView = new TextView(context);
        rightTriggerView.setText(title);
        rightTriggerView.setTextSize(13);
        rightTriggerView.setTextColor(Color.WHITE);

        y += Utils.dp2px(context, 66);
        width = Utils.getTextWidth(rightTriggerView, title);
        params =
                new AbsoluteLayout.LayoutParams(width, height, x, y);
        rightLayout.addView(rightTriggerView, params);

        DoubleSlideSeekBar rightSeekBar = new DoubleSlideSeekBar(context);
        rightSeekBar.init(barHeight, 0, 100,
                new DoubleSlideSeekBar.OnRangeListener() {
                    @Override
                    public void onRanged(float min, float max) {
                        macroTrigger.setRightMin((int) min);
                        macroTrigger.setRightMax((int) max);
                    }
                });
        rightSeekBar.setRange(macroTrigger.getRightMin(), macroTrigger.getRightMax());

        y += Utils.dp2px(context, 26);
        params =
                new AbsoluteLayout.LayoutParams(seekBarWidth,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
        rightLayout.addView(rightSeekBar, params);
    }

}
