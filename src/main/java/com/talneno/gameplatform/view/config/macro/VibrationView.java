/*
 * Builds the vibration settings page: two ProgressBarSettingView rows, for left and right
 * vibration, one above the other. Each row starts from the value stored in the given MacroProfile.
 * Each change is cut down to int, shown as the row's value and written back to the profile at
 * once, so the profile always matches the sliders.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.ProgressBarSettingView;
import com.talneno.keyboardsetter.R;

public class VibrationView extends AbsoluteLayout {

    private Context context;

    private final int width;
    private final int height;
    private int x = 60;
    private int y = 20;

    private AbsoluteLayout layout;

    private MacroProfile macroProfile;

    public VibrationView(Context context, MacroProfile macroProfile, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.macroProfile = macroProfile;
        init();
    }

    private void init() {
        layout = new AbsoluteLayout(context);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 30);

        // The sliders are half the view's width, while each row is laid out at the full width.
        int seekBarWidth = width / 2;
        ProgressBarSettingView leftVibrationSettingView = new ProgressBarSettingView(this.context);
        leftVibrationSettingView.init(this.context, seekBarWidth, 0, 1, 0, 100,
                new ProgressBarSettingView.ProgressBarSettingViewListener() {
                    @Override
                    public void onProgressChanged(double value) {
                        // Cuts the value down to int, shows it in the row's value text and writes
                        // it to the profile while the slider moves.
                        int temp = (int) value;
                        leftVibrationSettingView.setContentValue(temp);
                        macroProfile.setLeftVibration(temp);
                    }
                });
        leftVibrationSettingView.setContentTitle(context.getString(R.string.left_vibration));
        leftVibrationSettingView.setIncreaseName(context.getString(R.string.big));
        leftVibrationSettingView.setReduceName(context.getString(R.string.small));
        // The value text and the slider both start from the stored value.
        leftVibrationSettingView.setContentValue(macroProfile.getLeftVibration());
        leftVibrationSettingView.setProgress(macroProfile.getLeftVibration());
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(width, leftVibrationSettingView.getViewHeight(), x, y);
        layout.addView(leftVibrationSettingView, params);

        ProgressBarSettingView rightVibrationSettingView = new ProgressBarSettingView(this.context);
        rightVibrationSettingView.init(this.context, seekBarWidth, 0, 1, 0, 100,
                new ProgressBarSettingView.ProgressBarSettingViewListener() {
                    @Override
                    public void onProgressChanged(double value) {
                        int temp = (int) value;
                        rightVibrationSettingView.setContentValue(temp);
                        macroProfile.setRightVibration(temp);
                    }
                });
        rightVibrationSettingView.setContentTitle(context.getString(R.string.right_vibration));
        rightVibrationSettingView.setIncreaseName(context.getString(R.string.big));
        rightVibrationSettingView.setReduceName(context.getString(R.string.small));
        rightVibrationSettingView.setContentValue(macroProfile.getRightVibration());
        rightVibrationSettingView.setProgress(macroProfile.getRightVibration());

        // The right row starts 30dp below the bottom of the left row.
        y += leftVibrationSettingView.getViewHeight() + Utils.dp2px(context, 30);
        params =
                new AbsoluteLayout.LayoutParams(width, rightVibrationSettingView.getViewHeight(), x, y);
        layout.addView(rightVibrationSettingView, params);

        addView(layout);
    }

}
