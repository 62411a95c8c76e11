package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

/**
 * A centred dialog with a main bar, a sensitivity bar and an optional delete button, all placed in
 * raw pixels.
 */
public class ProgressSettingView extends OnScreenAbsoluteLayout {

    public void setListener(ProgressSettingViewListener listener) {
        this.listener = listener;
    }

    public interface ProgressSettingViewListener{
        void onProgressChanged(int progress);
        void onProgressSensitivityChanged(int progress);
        void onProgressConfirmed(int progress);
        void onProgressSensitivityConfirmed(int progress);
        void onProgressDeleteKey();
    }

    private int width = 1050, height = 850;
    private SeekBar seekBar;
    private SeekBar seekBarSensitivity;

    private TextView contentTitleView;
    private TextView contentValueView;
    private TextView sensitivityTitleView;
    private TextView sensitivityValueView;

    private Button deleteButton;
    private ProgressSettingViewListener listener;
    private SettingBox settingBox;

    public ProgressSettingView(Context context) {
        super(context);
        // This private init does not override the parent's private init. The parent's runs first
        // from super(), so sizePoint is already filled here.
        init(context);
    }

    private void init(final Context context) {
        setWillNotDraw(false);

        // This centres a 1050x850 area. On a 1920x1080 screen, x = 435 and y = 115.
        int x = (sizePoint.x - width) / 2;
        int y = (sizePoint.y - height) / 2;
        AbsoluteLayout layout = new AbsoluteLayout(context);
        layout.setMinimumHeight(180);
        layout.setMinimumWidth(1046);

        contentTitleView = new TextView(context);
        contentTitleView.setTextSize(16);
        contentTitleView.setTextColor(Color.WHITE);
        AbsoluteLayout.LayoutParams contentLayout = new AbsoluteLayout.LayoutParams(160, 90, 80, 60);
        layout.addView(contentTitleView, contentLayout);

        contentValueView = new TextView(context);
        contentValueView.setTextSize(16);
        contentValueView.setTextColor(0xFFFF9933);
        contentLayout = new AbsoluteLayout.LayoutParams(160, 90, 260, 60);
        layout.addView(contentValueView, contentLayout);

        //标题
        sensitivityTitleView = new TextView(context);
        sensitivityTitleView.setTextSize(16);
        sensitivityTitleView.setTextColor(Color.WHITE);
        contentLayout = new AbsoluteLayout.LayoutParams(160, 90, 80, 200);
        layout.addView(sensitivityTitleView, contentLayout);

        //参数
        sensitivityValueView = new TextView(context);
        sensitivityValueView.setTextSize(16);
        sensitivityValueView.setTextColor(0xFFFF9933);
        contentLayout = new AbsoluteLayout.LayoutParams(100, 90, 260, 200);
        layout.addView(sensitivityValueView, contentLayout);

        seekBar = new SeekBar(context);
        seekBar.setMinimumHeight(36);
        Bitmap pp = BitmapFactory.decodeResource(getResources(),R.drawable.thumb);
        BitmapDrawable dd = new BitmapDrawable(pp);
        seekBar.setThumb(dd);
        seekBar.setThumbOffset(0);
        // The main range is 0..200 with a default of 50. The listener is attached after this, so
        // the default fires no callback.
        seekBar.setMax(200);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This fires for drags and for setProgress() calls alike.
                if(listener != null)
                    listener.onProgressChanged(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(500, 36,
                390, 80);
        layout.addView(seekBar, layoutParams);

        seekBarSensitivity = new SeekBar(context);
        seekBarSensitivity.setMinimumHeight(36);
        pp = BitmapFactory.decodeResource(getResources(),R.drawable.thumb);
        dd = new BitmapDrawable(pp);
        seekBarSensitivity.setThumb(dd);
        seekBarSensitivity.setThumbOffset(0);
        // Sensitivity has five steps (0..4) and starts in the middle.
        seekBarSensitivity.setMax(4);
        seekBarSensitivity.setProgress(2);
        seekBarSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener != null)
                    listener.onProgressSensitivityChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        layoutParams = new AbsoluteLayout.LayoutParams(500, 36,
                390, 220);
        layout.addView(seekBarSensitivity, layoutParams);

        deleteButton = new Button(context);
        deleteButton.setText(context.getString(R.string.delete_keys));
        deleteButton.setBackgroundResource(R.mipmap.settingbos_button);
        deleteButton.setTextSize(12f);
        deleteButton.setTextColor(getResources().getColor(R.color.color_43A5AB));
        AbsoluteLayout.LayoutParams buttonLayout = new AbsoluteLayout.LayoutParams(
                350, 140, 350, 300);
        layout.addView(deleteButton, buttonLayout);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only hides when a listener is set. Without one, the tap does nothing.
                if(listener != null) {
                	listener.onProgressDeleteKey();
                	hide();
                }
            }
        });

        settingBox = new SettingBox(context);
        settingBox.init(context, 900, 700, new SettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                // Confirm reports the main value first, then sensitivity. The dialog hides whether
                // or not a listener is set.
                int progress = seekBar.getProgress();
                int sensitivityProgress = seekBarSensitivity.getProgress();
                if(listener != null) {
                    listener.onProgressConfirmed(progress);
                    listener.onProgressSensitivityConfirmed(sensitivityProgress);
                }
                hide();
            }

            @Override
            public void onCanceled() {
                hide();
            }

            @Override
            public void onSetting(int type) {

            }
        });
        settingBox.setContentView(layout);

        AbsoluteLayout.LayoutParams layout2 = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
        addView(settingBox, layout2);
    }

    public void showDeleteButton(boolean show) {
        deleteButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Values are clamped to 0..200, and a change fires onProgressChanged.
     */
    public void setProgress(int progress){
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setSeekBarsensitivityProgress(int progress) {
        seekBarSensitivity.setProgress(progress);
    }

    public int getSeekBarsensitivityProgress() {
        return seekBarSensitivity.getProgress();
    }

    public void setTitle(String title) {
        settingBox.setTitle(title);
    }

    public void setContentTitle(String title) {
        contentTitleView.setText(title);
    }

    public void setContentValue(String value) {
        contentValueView.setText(value);
    }

    public void setSensitivityTitle(String title) {
        sensitivityTitleView.setText(title);
    }

    public void setSensitivityValue(String value) {
        sensitivityValueView.setText(value);
    }
}
