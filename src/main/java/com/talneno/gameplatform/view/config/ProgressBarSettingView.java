package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

/**
 * 一个带进度条的设置组件.
 * 注意：必须用init()方法初始化控件
 * 这个控件没有背景，被添加进其他容器中时，请自行背景
 */
public class ProgressBarSettingView extends OnScreenAbsoluteLayout {

    /**
     * 进度条改变监听事件
     */
    public interface ProgressBarSettingViewListener{
        void onProgressChanged(double percentage);
    }

    private TextView contentTitleView;
    private TextView contentValueView;
    private TextView contentLabelView;
    private TextView reduceNameView;
    private TextView increaseNameView;
    private SeekBar seekBar;
    private ImageView reduceView;
    private ImageView increaseView;
    private ProgressBarSettingViewListener listener;
    private AbsoluteLayout layout;
    /**
     * This field hides the inherited one and stays null until init() runs. Every add*View helper
     * reads it, so no setter works before init().
     */
    private Context context;
    private int viewHeight;
    private int min;
    private int max;

    public ProgressBarSettingView(Context context) {
        super(context);
    }

    /**
     * progress, min and max are in the caller's scale, and the SeekBar runs from 0 to max - min.
     * For example, min=10, max=60 and progress=25 give a bar max of 50 with the thumb at 15.
     */
    public void init(Context context, int seekBarWidth, int progress, final int step, int min, int max,
                     final ProgressBarSettingViewListener listener){
        this.context = context;
        this.listener = listener;
        this.min = min;
        this.max = max;

        setWillNotDraw(false);
        layout = new AbsoluteLayout(context);
        // The title goes first because the value and label x positions come from the title's text
        // width. The title is empty here, so both start next to an empty title.
        addContentTitleView(null);
        addContentValueView();
        addContentLabelView(null);

        reduceView = new ImageView(context);
        reduceView.setBackgroundResource(R.mipmap.reduce);
        reduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SeekBar clamps out-of-range values, so repeated taps stop at 0 or at max - min.
                // Each change also fires the listener.
                int newProgress = seekBar.getProgress() - step;
                seekBar.setProgress(newProgress);
            }
        });

        int width = Utils.dp2px(context, 30);
        int margin = Utils.dp2px(context, 4);
        int marginTop = Utils.dp2px(context, 20);
        AbsoluteLayout.LayoutParams reduceLayout = new AbsoluteLayout.LayoutParams(width, width,
                margin, marginTop);
        layout.addView(reduceView, reduceLayout);

        increaseView = new ImageView(context);
        increaseView.setBackgroundResource(R.mipmap.increase);
        increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newProgress = seekBar.getProgress() + step;
                seekBar.setProgress(newProgress);
            }
        });

        // seekBarWidth and the 10 are raw pixels added to a dp-derived width.
        int left = seekBarWidth + width + 10; // 10 spacing
        int increaseLeft = Utils.dp2px(context, 36) + left;
        AbsoluteLayout.LayoutParams increaseLayout = new AbsoluteLayout.LayoutParams(width, width,
                increaseLeft, marginTop);
        layout.addView(increaseView, increaseLayout);

        reduceNameView = new TextView(context);
        reduceNameView.setTextSize(12);
        reduceNameView.setTextColor(Color.WHITE);
        reduceNameView.setGravity(Gravity.CENTER);
        int nameWidth = Utils.dp2px(context, 40);
        int height = Utils.dp2px(context, 20);
        marginTop = Utils.dp2px(context, 45);
        AbsoluteLayout.LayoutParams reduceNameLayout = new AbsoluteLayout.LayoutParams(nameWidth, height,
                0, marginTop);
        layout.addView(reduceNameView, reduceNameLayout);

        increaseNameView = new TextView(context);
        increaseNameView.setTextSize(12);
        increaseNameView.setTextColor(Color.WHITE);
        increaseNameView.setGravity(Gravity.CENTER);
        left = left +  Utils.dp2px(context, 30);

        AbsoluteLayout.LayoutParams increaseNameLayout = new AbsoluteLayout.LayoutParams(nameWidth, height,
                left, marginTop);
        layout.addView(increaseNameView, increaseNameLayout);

        seekBar = new SeekBar(context);
        seekBar.setMinimumHeight(50);
        seekBar.setSplitTrack(false);
        Bitmap pp = BitmapFactory.decodeResource(getResources(),R.drawable.thumb);
        BitmapDrawable dd = new BitmapDrawable(pp);
        seekBar.setThumb(dd);
        seekBar.setThumbOffset(0);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_bg));
        // Offsetting by min keeps the bar zero-based. setProgress() applies the same offset.
        seekBar.setMax(max - min);
        seekBar.setProgress(progress - min);
        seekBar.setPadding(0, 10, 0, 10);
        // The listener is registered after the initial setProgress, so init() itself fires no
        // callback.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // This passes the raw bar position (0..max-min) without adding min back.
                if(listener != null)
                    listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        viewHeight = Utils.dp2px(context, 65);
        marginTop = Utils.dp2px(context, 3);
        // This centres the 50px-high bar in the row, then drops it 3dp. At density 2: (130-50)/2 +
        // 6 = 46.
        int marginTop2 = (viewHeight - 50) / 2 + marginTop;
        left = width + 10 + Utils.dp2px(context,20);
        AbsoluteLayout.LayoutParams sLayout = new AbsoluteLayout.LayoutParams(seekBarWidth, 50,
                left, marginTop2);
        layout.addView(seekBar, sLayout);

        // The width is the bar plus a fixed 300px for the buttons and names.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(seekBarWidth + 300, viewHeight,
                0, 0);
        this.addView(layout, layoutParams);
    }

    /**
     * progress is in the caller's scale. Values outside min..max are clamped by the SeekBar.
     */
    public void setProgress(int progress){
        seekBar.setProgress(progress - min);
    }

    public void setContentTitle(String title){
        // The value view is rebuilt after the title because its x is read from the new title
        // width. The new value view starts empty, so call setContentValue again afterwards.
        layout.removeView(contentTitleView);
        addContentTitleView(title);
        layout.removeView(contentValueView);
        addContentValueView(); // 注意顺序
        String label = contentLabelView.getText().toString();
        layout.removeView(contentLabelView);
        addContentLabelView(label);
    }

    public void setContentValue(String value) {
        contentValueView.setText(value);
    }

    /**设置控件的值
     * 参数是整形
     * @param value 如：20
     */
    public void setContentValue(int value){
        setContentValue(String.valueOf(value));
    }

    /**
     * The width comes from the label's text, or 33dp when the label is empty.
     */
    public void setContentLabel(String label) {
        layout.removeView(contentLabelView);
        addContentLabelView(label);
    }

    public void setIncreaseName(String obj){
        increaseNameView.setText(obj);
    }

    public void setReduceName(String obj){
        reduceNameView.setText(obj);
    }
    public int getViewHeight() {
        return viewHeight;
    }

    private void addContentTitleView(String title){
        contentTitleView = new TextView(context);
        contentTitleView.setText(title);
        contentTitleView.setTextSize(13);
        contentTitleView.setTextColor(Color.WHITE);
        int width = getContentTitleWidth();
        int height = Utils.dp2px(context, 20);
        int left = Utils.dp2px(context, 7);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                width, height, left, 0);
        layout.addView(contentTitleView, layoutParams);
    }
    private void addContentValueView(){
        contentValueView = new TextView(context);
        contentValueView.setTextSize(11);
        contentValueView.setTextColor(Color.WHITE);
        contentValueView.setPadding(0, 5, 0, 0);
        int left = getContentTitleWidth() + Utils.dp2px(context, 25);
        int height = Utils.dp2px(context, 20);
        int valueWidth = Utils.dp2px(context, 33);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                valueWidth, height, left, 0);
        layout.addView(contentValueView, layoutParams);
    }
    private void addContentLabelView(String label){
        contentLabelView = new TextView(context);
        contentLabelView.setText(label);
        contentLabelView.setTextSize(13);
        contentLabelView.setTextColor(Color.WHITE);
        int left = getContentTitleWidth() + Utils.dp2px(context, 60);
        int labelWidth = Utils.isEmptyString(label) ? Utils.dp2px(context, 33)
                : Utils.getTextWidth(contentLabelView, label);
        int height = Utils.dp2px(context, 20);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                labelWidth, height, left, 0);
        layout.addView(contentLabelView, layoutParams);
    }
    private int getContentTitleWidth() {
        String text = contentTitleView.getText().toString();
        return Utils.getTextWidth(contentTitleView, text);
    }
}
