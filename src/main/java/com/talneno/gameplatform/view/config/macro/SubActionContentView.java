/*
 * Draws a list of macro child keys as a strip of chips that wraps within a fixed width and height,
 * with a plus sign between chips and an ellipsis where space runs out. Every change to the list or
 * the display flags calls init, which throws away the inner layout and places every chip again at
 * a shared x/y cursor. buildChildLayout places one chip, moves it to the next 18dp row when it
 * overflows, and reports -1 when no row is left. Tapping a chip opens a MacroMessageBox that can
 * replace, remove or insert entries, and the strip is rebuilt afterwards. While that box is open,
 * addSubAction hands new keys to the box instead of the list.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.DeviceProfile;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 子宏修改 - 内容View
public class SubActionContentView extends AbsoluteLayout {

    private Context context;

    private int width;
    private int height;
    /**
     * Drawing cursor in pixels inside layout; chips and plus signs advance x along a row, and a
     * wrap moves y down 18dp and puts x back to 0.
     */
    private int x;
    private int y;

    private TextView plusSignView;
    private TextView nameView;

    /**
     * The caller's list is kept as given, not copied, so addSubAction, clear and the settings box
     * change the caller's list in place.
     */
    private List<MacroChildKey> childKeys;

    /**
     * Settings box for one chip; while it is shown, new keys go to it and taps on other chips are
     * ignored.
     */
    private MacroMessageBox messageBox;

    private AbsoluteLayout layout;

    /**
     * showTimeSetting makes chips tappable to open the settings box; showTime adds a time icon to
     * each chip.
     */
    private boolean showTimeSetting = true;
    private boolean showTime = true;

    /**
     * Width of the chip most recently built, summed by the add helpers; after init it holds the
     * width of the last chip placed.
     */
    private int layoutWidth;

    private MacroDefinitionView macroDefinitionView;

    public SubActionContentView(Context context) {
        super(context);
    }

    public void init(Context context, int width, int height, List<MacroChildKey> childKeys) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.childKeys = childKeys;
        init();
    }

    /**
     * Turns one press of key mappings into one combination; it is refused with a toast once the
     * list holds 32 entries or the press has 10 or more keys, so a combination has at most 9 keys.
     */
    public void addSubAction(List<KeyMapping> mappingList) {
        if (childKeys.size() >= 32) {
            new ToastView(context).show(R.string.sub_key_max);
            return;
        }
        if (mappingList.size() >= 10) {
            new ToastView(context).show(R.string.composite_key_max);
            return;
        }
        int[] value = new int[mappingList.size()];
        for (int i = 0; i < mappingList.size(); i++) {
            value[i] = (int) mappingList.get(i).getCode();
        }
        MacroChildKey childKey = new MacroChildKey();
        childKey.setValue(value);

        // 记录时
        if (messageBox != null && messageBox.isShown()) {
            messageBox.handleResponse(childKey);
        }
        // 编辑时
        else {
            childKeys.add(childKey);
            init();
        }
    }

    public void setChildKeys(List<MacroChildKey> children) {
        this.childKeys = children;
        init();
    }

    public void setMacroDefinitionView(MacroDefinitionView macroDefinitionView) {
        this.macroDefinitionView = macroDefinitionView;
    }

    public void showTimeSetting(boolean showTimeSetting) {
        this.showTimeSetting = showTimeSetting;
        init();
    }

    public void hideTime() {
        this.showTimeSetting = false;
        this.showTime = false;
        init();
    }

    /**
     * Only empties the list; the chips on screen change when a later call runs init.
     */
    public void clear() {
        childKeys.clear();
    }

    /**
     * Returns a new list so callers can't resize this view's list, though the entries themselves
     * are shared.
     */
    public List<MacroChildKey> getMacroChildKey() {
        return new ArrayList<>(childKeys);
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    // 隐藏设置框
    public int hideSettingView() {
        if (messageBox != null && messageBox.isShown()) {
            messageBox.show(false);
            messageBox = null;
            return -1;
        }
        return 0;
    }

    /**
     * The old inner layout is dropped and every chip is placed again from (0,0) until one fails to
     * fit.
     */
    private void init() {
        if (layout != null) {
            removeView(layout);
        }
        layout = new AbsoluteLayout(context);
        x = 0;
        y = 0;
        layoutWidth = 0;
        for (int i = 0; i < childKeys.size(); i++) {
            int result = buildChildLayout(i);
            // -1 means the chip fits on no remaining row: step back over it, drop the plus sign
            // before it and draw an ellipsis there; later entries are not drawn.
            if (result == -1) {
                // 上一层 + 变成...
                x -= layoutWidth;
                removePlusSignView();
                addEllipsisView();
                break;
            }
        }
        // plusSignView names the sign after the last chip drawn, so removing it leaves no trailing
        // plus.
        if (plusSignView != null) {
            layout.removeView(plusSignView);
        }
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);

        addView(layout, params);
        // With an empty list the definition view is asked to show its add-key prompt.
        if (macroDefinitionView != null && childKeys.size() == 0) {
            macroDefinitionView.addKeyPrompt();
        }
    }

    /**
     * Places one chip at the cursor and returns 0, or -1 when it overflows the last row. Example
     * at density 1 with width 850 and height 33: maxX is 817; a 60px chip at x 780 ends at 840, so
     * it is removed; at y 0 the row test 0 >= 15 fails, so it is tried again at x 0, y 18; a
     * second overflow there returns -1, since 18 >= 15.
     */
    private int buildChildLayout(int index) {
        // Reset for each chip, because the add helpers sum into layoutWidth and plusSignView must
        // refer only to this chip's sign.
        layoutWidth = 0;
        plusSignView = null;

        AbsoluteLayout childLayout = addChildLayout(index);
        x += layoutWidth;

        // +
        int maxX = width - Utils.dp2px(context, 33);
        // The plus sign takes a 25dp slot and is drawn only when that slot still ends at or before
        // maxX, so it can never cause the wrap.
        if (x + Utils.dp2px(context, 25) <= maxX) {
            addPlusSignView();
        }

        // 换行
        if (x > maxX) {
            layout.removeView(childLayout);
            if (y >= height - Utils.dp2px(context, 18)) {
                return -1;
            } else {
                int wrapX = x;
                int wrapY = y;
                y += Utils.dp2px(context, 18);
                layoutWidth = 0;
                x = 0;

                // Tries the same index again on the new row; x is now 0, so a chip wider than a
                // whole row overflows again.
                if (buildChildLayout(index) == -1) {
                    // The item fits no row: the ellipsis goes on the row it first tried.
                    x = wrapX;
                    y = wrapY;
                    return -1;
                }
                return 0;
            }

        }

        return 0;
    }

    /**
     * Builds one chip at the current cursor. Keys that have an image appear as images after one
     * text made of the names of all keys without one, so the shown order can differ from the key
     * order. layoutWidth must be 0 on entry.
     */
    private AbsoluteLayout addChildLayout(int index) {
        MacroChildKey childKey = this.childKeys.get(index);

        DeviceProfile profile = new NewGamePadProfile();

        StringBuilder sb = new StringBuilder();
        // 为空，没有图片
        List<Integer> res = new ArrayList<>();
        for (int key : childKey.getValue()) {
            Integer integer = profile.getKeyImage(key);
            if (integer != null) {
                res.add(integer);
            } else {
                sb.append(profile.getKeyName(key));
            }
        }

        AbsoluteLayout childLayout = new AbsoluteLayout(context);
        addTextView(childLayout, sb.toString());
        for (Integer id : res) {
            addImageView(childLayout, id);
        }
        if (showTime) {
            addTimeView(childLayout);
        }
        // The click listener reads this index back from the tag to choose the entry to edit.
        childLayout.setTag(index);
        if (showTimeSetting) {
            childLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    showMessageBox(index);
                }
            });
        }

        int height = Utils.dp2px(this.context, 18);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(layoutWidth, height, x, y);
        layout.addView(childLayout, params);

        return childLayout;
    }

    private void addTextView(AbsoluteLayout layoutwrap, String name) {
        nameView = new TextView(context);
        nameView.setText(name);
        nameView.setTextSize(13);
        nameView.setTextColor(Color.WHITE);
        Utils.setBoldText(nameView);

        int width = Utils.getTextWidth(nameView, name);
        int height = Utils.dp2px(this.context, 18);
        LayoutParams params = new LayoutParams(width, height, layoutWidth, 0);
        layoutwrap.addView(nameView, params);

        layoutWidth += width;
    }

    private void addImageView(AbsoluteLayout layoutwrap, int drawable) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawable);

        int[] wh = Utils.computeWH(context.getResources(), drawable);
        int width = wh[0];
        int height = Utils.dp2px(this.context, 16);

        LayoutParams params = new LayoutParams(width, height, layoutWidth, 0);
        layoutwrap.addView(imageView, params);

        layoutWidth += width;
    }

    /**
     * The 15dp icon sits 3dp after the content, so the chip grows by 18dp.
     */
    private void addTimeView(AbsoluteLayout layoutwrap) {
        ImageView timeImg = new ImageView(context);
        timeImg.setImageResource(R.mipmap.m_time);

        int width = Utils.dp2px(this.context, 15);
        int height = Utils.dp2px(this.context, 16);
        int x = layoutWidth + Utils.dp2px(context, 3);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, x, 0);
        layoutwrap.addView(timeImg, params);

        layoutWidth += Utils.dp2px(context, 18);
    }

    /**
     * Centres a 15dp glyph in a 25dp slot that starts 5dp after the cursor, then moves the cursor
     * past the slot.
     */
    private void addPlusSignView() {
        plusSignView = new TextView(context);
        plusSignView.setText("＋");
        plusSignView.setTextSize(13);
        plusSignView.setTextColor(Color.WHITE);
        plusSignView.setGravity(Gravity.CENTER);
        Utils.setBoldText(plusSignView);

        int width = Utils.dp2px(this.context, 15);
        int height = Utils.dp2px(this.context, 18);
        int x = this.x + Utils.dp2px(context, 5);
        LayoutParams params = new LayoutParams(width, height, x, y);
        layout.addView(plusSignView, params);

        this.x += Utils.dp2px(context, 25);
    }

    /**
     * Drawn 3dp after the cursor without moving it; only init calls this, after its loop stops.
     */
    private void addEllipsisView() {
        TextView tv = new TextView(context);
        tv.setText("...");
        tv.setTextSize(13);
        tv.setTextColor(Color.WHITE);

        int width = Utils.dp2px(this.context, 15);
        int height = Utils.dp2px(this.context, 18);
        int x = this.x + Utils.dp2px(context, 3);
        LayoutParams params = new LayoutParams(width, height, x, y);
        layout.addView(tv, params);
    }

    // 换行时，多余的移除
    private void removePlusSignView() {
        // The only TextViews placed directly in layout are plus signs, since chips are
        // AbsoluteLayouts, so a chip at the end is left in place.
        View view = layout.getChildCount() > 0 ? layout.getChildAt(layout.getChildCount() - 1) : null;
        if (view instanceof TextView) {
            layout.removeView(view);
            // Takes back the 25dp advance that the plus sign added.
            this.x -= Utils.dp2px(context, 25);
        }
    }

    /**
     * Opens the settings box for one entry. On deletion the box decides the result: with no
     * current sub-action the entry is removed; otherwise the box's keep and interval times are
     * copied onto the result, which takes the entry's place.
     */
    private void showMessageBox(int index) {
        // 记录时
        if (messageBox != null && messageBox.isShown()) {
            return;
        }
        MacroChildKey childKey = this.childKeys.get(index);
        messageBox = new MacroMessageBox(context);
        messageBox.setListener(new MacroMessageBox.MacroMessageBoxListener() {
            @Override
            public void onConfirmed() {}

            @Override
            public void onDeleted() {
                MacroChildKey saveResult = SubActionContentView.this.messageBox.getCurrentSubAction();
                MacroChildKey insertChildKey = SubActionContentView.this.messageBox.getInsertSubActionForward();
                if (saveResult == null) {
                    SubActionContentView.this.childKeys.remove(index);
                    init();
                } else {
                    int keepTime = SubActionContentView.this.messageBox.getKeepTime();
                    int intervalTime = SubActionContentView.this.messageBox.getIntervalTime();
                    saveResult.setKeepTime(keepTime);
                    saveResult.setIntervalTime(intervalTime);
                    SubActionContentView.this.childKeys.set(index, saveResult);
                    // An inserted entry is appended and then moved to index, so it lands just
                    // before the edited one. Example: [A,B,C] editing index 1 with insert E gives
                    // [A,B',C,E], then [A,E,B',C].
                    if (insertChildKey != null) {
                        SubActionContentView.this.childKeys.add(insertChildKey);
                        moveAnimation(SubActionContentView.this.childKeys.size() - 1, index);
                    }
                    init();
                }
            }
        });
        messageBox.showMacroSubSetting(childKey);
        messageBox.setMacroDefinitionView(macroDefinitionView);
    }

    /**
     * Moves one element by swapping neighbours, which shifts each element in between by one place;
     * equal indices leave the list as it is.
     */
    private void moveAnimation(int fromKey, int toKey) {
        if (fromKey < toKey) {
            while (fromKey < toKey) {
                Collections.swap(childKeys, fromKey, ++fromKey);
            }
        } else {
            while (fromKey > toKey) {
                Collections.swap(childKeys, fromKey, --fromKey);
            }
        }
    }
}
