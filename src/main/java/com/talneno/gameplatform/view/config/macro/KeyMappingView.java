/*
 * Builds a scrollable key-mapping editor for one MacroProfile: a delete button that stays hidden
 * until a row is picked, a prompt label, and a ListView backed by KeyMappingAdapter over the
 * profile's key mappings. Key events arrive through handleKeyMappingReceived, which passes the
 * first code to the adapter unless the adapter reports it is full. A row click stores the picked
 * position and shows the delete button, which then deletes that row through the adapter. Each list
 * the adapter reports through onData is written back into the profile with setKeyMappings.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.adapter.KeyMappingAdapter;
import com.talneno.gameplatform.entity.MacroKeyMapping;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class KeyMappingView extends AbsoluteLayout {

    private Context context;
    private AbsoluteLayout layout, childLayout;
    private TextView deleteView;
    private TextView addKeyView;
    private final int width, height;
    private KeyMappingAdapter keyMappingAdapter;
    /**
     * Starts at -1; the delete button that reads it is only made visible by a row click, which
     * replaces this value first.
     */
    private int keyMappingPosition = -1;
    private List<MacroKeyMapping> macroKeyMappingList;
    private MacroProfile macroProfile;

    public KeyMappingView(Context context, MacroProfile macroProfile, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.macroProfile = macroProfile;
        this.macroKeyMappingList = macroProfile.getKeyMappings();
        init();
    }

    /**
     * Only the first entry's code is used, so data must hold at least one element; an empty list
     * makes get(0) throw. When the adapter reports isMax, the toast is shown and the adapter is
     * left unchanged.
     */
    public void handleKeyMappingReceived(List<KeyMapping> data) {
        if (keyMappingAdapter.isMax()) {
            new ToastView(context).show(R.string.mapping_key_max);
            return;
        }
        // The delete button is hidden before the adapter changes, so another row click is needed
        // to show it again.
        deleteView.setVisibility(GONE);
        KeyMapping keyMapping = data.get(0);
        keyMappingAdapter.updateKeyMapping((int) keyMapping.getCode());
    }

    private void init() {
        layout = new AbsoluteLayout(context);
        childLayout = new AbsoluteLayout(context);
        // Delete button geometry, converted from dp to pixels: 22dp from the left, 30dp from the
        // top, 40dp wide and 26dp high.
        int deleteViewLeft = Utils.dp2px(context, 22);
        int deleteViewTop = Utils.dp2px(context, 30);
        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_btn);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the row last picked through onClicked, then hides the button until
                // another row is picked.
                keyMappingAdapter.delete(keyMappingPosition);
                deleteView.setVisibility(GONE);
            }
        });
        deleteView.setVisibility(GONE);
        int deleteViewWidth = Utils.dp2px(context, 40);
        int deleteViewHeight = Utils.dp2px(context, 26);
        AbsoluteLayout.LayoutParams deleteParams = new AbsoluteLayout.LayoutParams(deleteViewWidth, deleteViewHeight, deleteViewLeft, deleteViewTop);
        childLayout.addView(deleteView, deleteParams);

        // The prompt starts to the right of the delete button with the same 22dp gap, so left = 2
        // × 22dp + 40dp = 84dp. Its top is 15dp and its height 53dp, so it ends at 68dp, just
        // above the list's 70dp top.
        addKeyPrompt(deleteViewLeft * 2 + deleteViewWidth, Utils.dp2px(context, 15));
        int listWidth = width / 2;
        ListView listView = new ListView(context);
        Drawable drawable = new ColorDrawable(context.getColor(R.color.color_999999));
        listView.setDivider(drawable);
        listView.setDividerHeight(1);

        keyMappingAdapter = new KeyMappingAdapter(context, macroKeyMappingList);
        keyMappingAdapter.setListener(new KeyMappingAdapter.OnClickListener() {
            @Override
            public void onClicked(int position) {
                keyMappingPosition = position;
                deleteView.setVisibility(VISIBLE);
            }

            @Override
            public void onData(List<MacroKeyMapping> data) {
                // Both the local field and the profile take the list the adapter reported, so the
                // profile holds the edits as soon as they happen.
                macroKeyMappingList = data;
                macroProfile.setKeyMappings(data);
            }
        });
        listView.setAdapter(keyMappingAdapter);
        int listLeft = Utils.dp2px(context, 20);
        int listTop = Utils.dp2px(context, 70);
        // The list takes half the view width and all the height below its 70dp top; for example, a
        // height of 600 px at 2x density gives 600 - 140 = 460 px.
        AbsoluteLayout.LayoutParams listParams = new AbsoluteLayout.LayoutParams(listWidth, height - listTop, listLeft, listTop);
        childLayout.addView(listView, listParams);

        ScrollView scrollView = new ScrollView(context);
        // All controls sit in childLayout inside a ScrollView, so content taller than the fixed
        // width by height outer area can scroll.
        scrollView.addView(childLayout);
        LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        layout.addView(scrollView, layoutParams);
        addView(layout);
    }

    private void addKeyPrompt(int left, int top) {
        // Removing the old label first lets this method run again without stacking labels; from
        // init it runs once, while addKeyView is still null.
        if (addKeyView != null) {
            childLayout.removeView(addKeyView);
        }
        String text = context.getString(R.string.add_macro_prompt);
        addKeyView = new TextView(context);
        addKeyView.setText(text);
        addKeyView.setTextSize(13);
        addKeyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addKeyView.setTextColor(context.getColor(R.color.color_43A5AB));
        Utils.setBoldText(addKeyView);
        int viewWidth = Utils.getTextWidth(addKeyView, text);
        // The label is at least width - 120 raw pixels wide, not dp; for example, a width of 1000
        // gives 880 px. It grows to the measured text width when that is larger.
        viewWidth = Math.max(viewWidth, width - 120);
        int viewHeight = Utils.dp2px(context, 53);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, left, top);
        childLayout.addView(addKeyView, layoutParams);
    }


}
