/*
 * Full-size black panel that frames a key's settings with a title, a KeyDisplayView preview of the
 * key, and confirm, cancel and confirm-and-copy buttons that forward to a SettingBoxListener. init
 * must run first: it inflates the layout and finds the views that every other method uses. Content
 * from outside is stacked on top through setContentView.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.KeyDisplayView;
import com.talneno.keyboardsetter.R;

public class KeySettingBox extends AbsoluteLayout {
    private View view;
    private AbsoluteLayout.LayoutParams layoutParams;
    private TextView tvTitle;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvConfirmAndCopy;
    private KeyDisplayView keyPropertyView;
    private SettingBoxListener listener;
    private Context context;

    private int width;
    private int height;
    private int gridHeight = 100;
    private Rect rect;

    public KeySettingBox(Context context) {
        super(context);
        this.context = context;
    }

    public void init(Context context, int width, int height, SettingBoxListener listener){
        // A ViewGroup skips its own drawing by default, and clearing that flag lets the box draw.
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);

        this.width = width;
        this.height = height;
        this.listener = listener;
        rect = new Rect(0, 0, width, height);

        view = View.inflate(context, R.layout.key_settingbox_layout, null);
        layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(view, layoutParams);

        keyPropertyView = view.findViewById(R.id.key_property_view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvConfirmAndCopy = view.findViewById(R.id.tv_confirm_and_copy);

        // Each button calls the listener passed to init, so a listener must be given there.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmed();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCanceled();
            }
        });
        tvConfirmAndCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirmAndCopy();
            }
        });
    }

    public void showConfirmAndCopy(boolean isShow){
        // GONE also removes the button from the layout, so the other buttons take up its space.
        tvConfirmAndCopy.setVisibility(isShow? VISIBLE: GONE);
    }

    /**
     * The preview is drawn at a fixed 20dp by 20dp, together with the mapping and its order.
     */
    public void setKeyMapping(KeyMapping keyMapping, int order){
        int width = Utils.dp2px(context,20);
        int height = Utils.dp2px(context,20);
        keyPropertyView.init(keyMapping,order,width,height);
    }
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void setContentView(View view){
        // Places the view at x 0, 60dp down, sized to its content. It is added after the inflated
        // layout, so it draws above it.
        int offsetY = Utils.dp2px(context, 60);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, offsetY);
        addView(view, params);
    }

    /**
     * 设置框设置按钮监听器
     */
    public interface SettingBoxListener{
        void onConfirmAndCopy();
        void onConfirmed();
        void onCanceled();
    }

}
