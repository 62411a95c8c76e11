package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

/**
 * Dialog frame with a title, confirm and cancel, and an optional setting button. init() must run
 * before any setter, since they all use the inflated views.
 */
public class SettingBox extends AbsoluteLayout{

    public interface SettingBoxListener{
        void onConfirmed();
        void onCanceled();
        void onSetting(int type);
    }
    private Paint paint = new Paint();
    private Rect rect;
    private View view;
    private Button btn_Confirmed, btn_Canceled, btn_Setting;
    private TextView textView;
    private int width, height;
    private int gridHeight = 100;
    private AbsoluteLayout.LayoutParams layoutParams;
    private String title;
    private int settingType = 0;
    private Context context;

    private SettingBoxListener listener;

    public SettingBox(Context context) {
        super(context);
        this.context = context;
    }

    public void init(Context context, int width, int height,
                     final SettingBoxListener listener) {
        setWillNotDraw(false);

        this.width = width;
        this.height = height;
        rect = new Rect(0, 0, width, height);
        // The inflated frame is sized to exactly width x height at the origin.
        view = inflate(context, R.layout.settingbox_layout, null);
        layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0 , 0);
        this.addView(view, layoutParams);

        btn_Confirmed = (Button) view.findViewById(R.id.btn_determine);
        btn_Canceled = (Button) view.findViewById(R.id.btn_cancel);
        textView = (TextView)view.findViewById(R.id.tv_title);
        btn_Setting = (Button) view.findViewById(R.id.btn_setting);
        // The setting button stays hidden until showSettingBtn(true).
        btn_Setting.setVisibility(View.GONE);

        btn_Confirmed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so init() needs a non-null one.
                listener.onConfirmed();
            }
        });

        btn_Canceled.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCanceled();
            }
        });

        btn_Setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSetting(settingType);
            }
        });
    }

    public void setTitle(String title) {
        textView.setText(title);
    }

    public void setContentView(View contentView) {
        // Content sits 60dp down, below the title bar.
        int top = Utils.dp2px(context, 60);
        AbsoluteLayout.LayoutParams layout =
                new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        0, top
                );
        // Each call adds another child, and earlier content is not removed.
        this.addView(contentView, layout);
    }

    public void hideConfirmBtn(boolean flag) {
        btn_Confirmed.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * This resets the text and settingType to 0. To get type 1, call setSettingBtn after this.
     */
    public void showSettingBtn(boolean flag) {
        btn_Setting.setText(R.string.rocker_setting);
        btn_Setting.setVisibility(flag ? View.VISIBLE : View.GONE);
        settingType = 0;
    }

    public void setSettingBtn(String text) {
        settingType = 1;
        btn_Setting.setText(text);
    }

    public void setConfirmBtnText(String text) {
        btn_Confirmed.setText(text);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
