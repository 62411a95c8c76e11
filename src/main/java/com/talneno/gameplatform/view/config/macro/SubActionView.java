/*
 * Builds a small panel for one trigger key: a title, a delete button to its right, and below them
 * a SubActionContentView showing the single key without time icons. When no key is set, an add-key
 * prompt is shown in its place. setChildKey clears and rebuilds every view. The delete button sets
 * the key to null and then calls the listener.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collections;

// 子宏-触发键
public class SubActionView extends AbsoluteLayout {

    private Context context;

    private SubActionContentView subActionContentView;

    private TextView subActionView;
    private TextView deleteView;
    private TextView addKeyView;

    private MacroChildKey childKey;
    /**
     * String resource for the title drawn at the top left.
     */
    private int resId;

    private AbsoluteLayout layout;

    /**
     * Raw pixel sizes; the content strip is given width minus 200.
     */
    private int width = 1050;
    private int height = 850;

    /**
     * Cursor for the title and delete button; init moves x past the title, so setChildKey resets
     * it before rebuilding, or each rebuild would shift further right.
     */
    private int x;
    private int y;

    public interface OnClickListener {
        void onDeleted();
    }

    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public SubActionView(Context context, MacroChildKey childKey, int resId) {
        super(context);
        this.context = context;
        this.childKey = childKey;
        this.resId = resId;
        init();
    }

    /**
     * Rebuilds every child view for the new key; null shows the add-key prompt in place of the
     * key.
     */
    public void setChildKey(MacroChildKey childKey) {
        this.childKey = childKey;
        x = 0;
        y = 0;
        this.removeAllViews();
        init();
    }

    /**
     * Works only after init has created addKeyView; the constructor always runs init.
     */
    public void showAddKeyPrompt(boolean isVisible) {
        addKeyView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void init() {
        layout = new AbsoluteLayout(context);

        String title = context.getString(resId);
        subActionView = new TextView(context);
        subActionView.setText(title);
        subActionView.setTextSize(13);
        subActionView.setTextColor(Color.WHITE);

        // The title width is measured from its paint so the delete button can sit right after it.
        int width = (int) subActionView.getPaint().measureText(title);
        y = Utils.dp2px(context, 3);
        int height = Utils.dp2px(context, 26);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        layout.addView(subActionView, params);

        // 录制
        subActionContentView = new SubActionContentView(context);
        int h = Utils.dp2px(context, 33);
        subActionContentView.init(context, this.width - 200, h, new ArrayList<>());
        // Time icons and chip taps are turned off before the key is shown; each of these calls
        // rebuilds the strip.
        subActionContentView.hideTime();
        if (childKey != null) {
            // The single key is wrapped in a one-element list.
            subActionContentView.setChildKeys(Collections.singletonList(childKey));
        }

        y += Utils.dp2px(context, 30);
        int contentX = this.x + Utils.dp2px(context, 5);
        params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, h, contentX, y);
        layout.addView(subActionContentView, params);

        // 删除
        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_btn);

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears this view first, then tells the listener.
                SubActionView.this.setChildKey(null);
                if(listener != null) {
                    listener.onDeleted();
                }
            }
        });

        // The delete button goes 13dp past the end of the title, at the top edge, and is 40dp
        // wide.
        x += width + Utils.dp2px(context, 13);
        // 放在标题右侧
        width = Utils.dp2px(context, 40);
        params = new AbsoluteLayout.LayoutParams(width, height, x, 0);
        layout.addView(deleteView, params);

        addKeyPrompt(0, Utils.dp2px(context, 30));

        addView(layout);

        showAddKeyPrompt(childKey == null);

    }

    /**
     * The prompt spans this.width, the 1050px field, since no local width is in scope here; it
     * sits 30dp down, over the area of the content strip.
     */
    private void addKeyPrompt(int x, int y) {
        String title = context.getString(R.string.add_macro_prompt);
        addKeyView = new TextView(context);
        addKeyView.setText(title);
        addKeyView.setTextSize(13);
        addKeyView.setGravity(Gravity.LEFT | Gravity.CENTER);
        addKeyView.setTextColor(context.getColor(R.color.color_43A5AB));
        Utils.setBoldText(addKeyView);

        int height = Utils.dp2px(this.context, 26);
        AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams(width, height, x, y);
        layout.addView(addKeyView, params);
    }

}
