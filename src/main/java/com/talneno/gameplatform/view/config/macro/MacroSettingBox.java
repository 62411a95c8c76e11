/*
 * Frames an inflated title bar whose confirm, cancel and sync buttons forward their clicks to a
 * SettingBoxListener, and places one content view below it. init must run before setTitle or
 * setContentView, because both use views and the context that init stores.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class MacroSettingBox extends AbsoluteLayout {

    private LayoutParams layoutParams;
    private View view;
    private Context context;
    private SettingBoxListener listener;
    private TextView tvTitle, tvConfirm, tvCancel, tvSync;

    private int gridHeight = 100;

    public interface SettingBoxListener {
        void onConfirmed();

        void onCanceled();

        void onSynced();
    }


    public MacroSettingBox(Context context) {
        super(context);
    }

    /**
     * Inflates the layout at the origin with the given size. The listener must be non-null, since
     * every button calls it directly.
     */
    public void init(Context context, int w, int h, SettingBoxListener listener) {
        this.context = context;
        this.listener = listener;
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        view = View.inflate(context, R.layout.macro_settingbox_layout, null);
        layoutParams = new LayoutParams(w, h, 0, 0);
        addView(view, layoutParams);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvSync = (TextView) view.findViewById(R.id.tv_sync);

        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmed();
            }
        });

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCanceled();
            }
        });

        tvSync.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSynced();
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * The content goes 60dp down, below the title area, at its natural size.
     */
    public void setContentView(View contentView) {
        int y = Utils.dp2px(context, 60);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, y));
    }
}
