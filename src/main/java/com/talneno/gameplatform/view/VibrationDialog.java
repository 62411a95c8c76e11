/*
 * Builds and shows a dialog with two sliders that set left and right vibration strength from 0 to
 * 255. The constructor sizes the dialog, then builds the views once through initView and
 * getProgressBarView. Each slider writes its value into a shared field while it moves. When the
 * user releases a slider, testVibrationLevel queues a task on a one-thread executor that sends
 * both current values to the keyboard.
 */
package com.talneno.gameplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VibrationDialog {
    private Context context;
    private Dialog dialog;
    private VibrationDialogListener listener;
    /**
     * Only one worker thread exists, so queued vibration tests run one at a time in the order the
     * sliders were released, away from the UI thread.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    private int width = 800;
    private int height = 600;
    /**
     * Start at the slider maximum. The listeners overwrite these fields, and the background test
     * tasks read them.
     */
    private int leftVibration = 255;
    private int rightVibration = 255;

    public void setListener(VibrationDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The dp-based width must be set before init(), because initView sizes both slider rows and
     * the cancel button from it.
     */
    public VibrationDialog(Context context) {
        this.context = context;
        this.width = Utils.dp2px(context, 266);
        this.height = Utils.dp2px(context, 240);
        init();
    }

    public void init() {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(initView());
        dialog.setCancelable(true);
    }

    public void show() {
        dialog.show();
    }

    /**
     * The isShowing check makes repeated calls, such as cancel followed by an outside tap, do
     * nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface VibrationDialogListener {

        void onConfirmed();
    }

    private LinearLayout initView() {
        int x, y;
        AbsoluteLayout contentLayout = new AbsoluteLayout(context);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 20);
        // The type argument 1 makes this row's listener write leftVibration; any other value, such
        // as the 2 below, writes rightVibration.
        AbsoluteLayout leftVibrationView = getProgressBarView(1, context.getString(R.string.left_vibration), leftVibration);
        AbsoluteLayout.LayoutParams leftVibrationParams =
                new AbsoluteLayout.LayoutParams(width, Utils.dp2px(context, 35), x, y);
        contentLayout.addView(leftVibrationView, leftVibrationParams);

        y += Utils.dp2px(context, 40);
        AbsoluteLayout rightVibrationView = getProgressBarView(2, context.getString(R.string.right_vibration), rightVibration);
        AbsoluteLayout.LayoutParams rightVibrationParams =
                new AbsoluteLayout.LayoutParams(width, Utils.dp2px(context, 35), x, y);
        contentLayout.addView(rightVibrationView, rightVibrationParams);

        TextView cancelView = new TextView(context);
        cancelView.setText(R.string.cancel);
        cancelView.setTextSize(13);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setBackgroundResource(R.drawable.round_blue_green_border_line);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The cancel button is half the dialog width and starts a quarter of the way in, so it is
        // centred. For example, a width of 800px gives a 400px button spanning 200 to 600.
        y += Utils.dp2px(context, 50);
        AbsoluteLayout.LayoutParams cancelViewParams =
                new AbsoluteLayout.LayoutParams(width / 2, Utils.dp2px(context, 35),
                        width / 2 / 2, y);
        contentLayout.addView(cancelView, cancelViewParams);

        // This empty view is placed below the cancel button so the absolute layout reserves space
        // under it.
        View view = new View(context);
        y += Utils.dp2px(context, 20);
        AbsoluteLayout.LayoutParams viewParams = new AbsoluteLayout.LayoutParams(width, Utils.dp2px(context, 35), x, y);
        contentLayout.addView(view, viewParams);

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setBackgroundResource(R.color.color_33383B);
        parentLayout.addView(contentLayout);
        return parentLayout;
    }

    private AbsoluteLayout getProgressBarView(int type, String incr, int defaultValue) {
        AbsoluteLayout layout = new AbsoluteLayout(context);
        int x = 0, y = 0, barWidth = Utils.dp2px(context, 166);

        TextView tvIncr = new TextView(context);
        tvIncr.setText(incr);
        tvIncr.setTextSize(13);
        tvIncr.setTextColor(Color.WHITE);
        tvIncr.setGravity(Gravity.CENTER);

        int textWidth = Utils.getTextWidth(tvIncr, incr);
        // A label wider than 40dp gets a fixed 73dp slot, and the bar shrinks from 166dp to 133dp
        // so the row keeps a similar total width.
        if (textWidth > Utils.dp2px(context, 40)) {
            textWidth = Utils.dp2px(context, 73);
            barWidth = Utils.dp2px(context, 133);
        }

        layout.addView(tvIncr, new AbsoluteLayout.LayoutParams(textWidth, 50, x, y));

        TextView valueView = new TextView(context);
        valueView.setText(String.valueOf(255));
        valueView.setTextSize(13);
        valueView.setTextColor(Color.WHITE);
        valueView.setGravity(Gravity.CENTER);

        // The value label sits 6dp after the bar's right end, because the bar starts at textWidth
        // + 7dp. For example, a 73dp label and a 133dp bar span 80 to 213dp, so the value starts
        // at 219dp.
        x += textWidth + barWidth + Utils.dp2px(context, 13);
        layout.addView(valueView, new AbsoluteLayout.LayoutParams(Utils.dp2px(context, 26), 50, x, 0));

        SeekBar seekBar = new SeekBar(context);
        seekBar.setMinimumHeight(50);
        seekBar.setSplitTrack(false);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb);
        seekBar.setThumb(new BitmapDrawable(bitmap));
        seekBar.setThumbOffset(0);
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.seek_bar_bg));
        seekBar.setMax(255);
        seekBar.setProgress(defaultValue);
        seekBar.setPadding(0, 10, 0, 10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The type is captured from the enclosing call, so each slider updates only its
                // own side. Both sides are still sent together in the test.
                if (type == 1) {
                    leftVibration = progress;
                } else {
                    rightVibration = progress;
                }
                valueView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The test runs only on release, not on every progress change, so dragging does
                // not flood the executor with tasks.
                testVibrationLevel(type);
            }
        });

        x = textWidth + Utils.dp2px(context, 7);
        layout.addView(seekBar, new AbsoluteLayout.LayoutParams(barWidth, 50, x, y));
        return layout;
    }

    private void testVibrationLevel(int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                KeyBoard board = ApplicationContext.getInstance().getKeyBoard();
                if (board == null) {
                    return;
                }
                // The vibration values are read when the task runs, not when it was queued. If no
                // keyboard is attached, the test is skipped silently.
                board.testVibrationForce(leftVibration, rightVibration, type);
            }
        });
    }
}
