/*
 * Builds the macro editor panel: the left side holds the chosen trigger key, the save, delete and
 * record buttons, the sub-action list and a cyclic-release switch, and the right side lists the
 * macros already in the profile's macro list. Key events reach handleMacroReceived, which either
 * picks a trigger key, while the working macroKey's value is -1, or appends sub-actions once a
 * trigger is set. Saving adds the working macroKey to macroKeyList, or updates the matching entry
 * by value, and refreshes the adapter. clear resets the editor to its blank state. The delete,
 * replace and record message boxes are kept in fields so that hide can close whichever is showing
 * before it falls back to the sub-action settings.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talneno.gameplatform.adapter.MacroAdapter;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroKey;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ImageViewText;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class MacroDefinitionView extends AbsoluteLayout {

    private AbsoluteLayout layout, leftLayout, rightLayout;
    private Context context;
    private TextView saveView, deleteView, recordMacroView, subActionView, addKeyView;
    private ImageView cyclicReleaseView;
    private ImageViewText macroKeyView;
    private KeyMapping keyMapping;
    private MacroAdapter macroAdapter;
    private MacroKey macroKey = new MacroKey();
    private List<MacroKey> macroKeyList;
    private boolean isCyclicRelease;
    private SubActionContentView subActionContentView;
    private MacroMessageBox deleteMessageBox;
    private MacroMessageBox replaceMessageBox;
    private MacroMessageBox recordMessageBox;

    private final int width, height, leftWidth, rightWidth;
    /**
     * Shared layout cursors reused by the layout-building methods; init overwrites both with dp
     * values before any view is placed.
     */
    private int x = 60, y = 20;
    /**
     * -1 while a new macro is being edited; otherwise the adapter's menu id for the macro loaded
     * by showMacroData. It decides whether a save adds or updates, and whether delete removes
     * anything.
     */
    private int macroMenuId = -1;

    public MacroDefinitionView(Context context, MacroProfile macroProfile,
                               int width, int height, int leftWidth, int rightWidth) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        macroKeyList = macroProfile.getMacros();
        init();
    }

    /**
     * Expects at least one mapping. Only the first mapping is used to choose a trigger, but the
     * whole list is passed on when sub-actions are added.
     */
    public void handleMacroReceived(List<KeyMapping> mappings) {
        if (isRecordingMacro()) {
            return;
        }

        KeyMapping mapping = mappings.get(0);
        int value = (int) mapping.getCode();
        // A value of -1 means no trigger has been chosen yet, so the pressed key is considered as
        // a new trigger.
        if (macroKey.getValue() == -1) {
            if (!isMacroKey(value)) {
                return;
            }

            if (replaceMessageBox != null && replaceMessageBox.isShown()) {
                return;
            }

            // The key already has a macro in the list, so the user is asked whether to replace it
            // instead of starting a new entry.
            int index = macroAdapter.getPosition(value);
            if (index != -1) {
                replaceMacro(mapping, index);
                return;
            }

            // At most four macros are allowed; with four entries, a fifth trigger only shows a
            // toast.
            if (macroKeyList.size() >= 4) {
                new ToastView(context).show(R.string.macro_key_max);
                return;
            }

            keyMapping = mapping;
            macroKey.setValue(value);
            macroKeyView.showMacro(mapping);
            macroKeyView.setVisibility(VISIBLE);
            addKeyPrompt();
            deleteView.setVisibility(VISIBLE);
            saveView.setVisibility(VISIBLE);
            subActionView.setVisibility(VISIBLE);
            recordMacroView.setVisibility(VISIBLE);
        } else if (macroKey.getValue() != 0) {
            if (isNotSubKey(value)) {
                return;
            }

            subActionContentView.addSubAction(mappings);
            subActionContentView.setVisibility(VISIBLE);
            addKeyView.setVisibility(GONE);
        }
    }

    /**
     * Returns 0 or -1 from macroDefinitionSave and clears the editor only on 0, so a failed save
     * keeps the user's edits.
     */
    public int sync() {
        int res = macroDefinitionSave();
        if (res == 0) {
            clear();
        }

        return res;
    }

    /**
     * Returns 0 without changing anything when no trigger is chosen, and -1 when the trigger has
     * no sub-actions. Otherwise it writes the macro and returns 0.
     */
    public int macroDefinitionSave() {
        if (macroKey.getValue() == -1) {
            return 0;
        }

        List<MacroChildKey> childKeys = subActionContentView.getMacroChildKey();
        if (childKeys.size() == 0) {
            return -1;
        }

        macroKey.setChildKeys(childKeys);
        // A new MacroKey built from the working one is stored, so the list entry is a different
        // object from the editor's macroKey.
        MacroKey key = newMacroKey(macroKey);
        if (macroMenuId == -1) {
            macroKeyList.add(key);
        } else {
            updateMacroKey(key);
        }
        macroAdapter.setMacroKey(macroKeyList);
        return 0;
    }

    /**
     * Closes only the first shown box, checked in the order delete, replace, record. It returns -1
     * so the caller knows the back action was used up. Without any shown box, the result comes
     * from the sub-action view.
     */
    public int hide() {
        if (deleteMessageBox != null && deleteMessageBox.isShown()) {
            deleteMessageBox.show(false);
            deleteMessageBox = null;
            return -1;
        }

        if (replaceMessageBox != null && replaceMessageBox.isShown()) {
            replaceMessageBox.show(false);
            replaceMessageBox = null;
            return -1;
        }

        if (recordMessageBox != null && recordMessageBox.isShown()) {
            recordMessageBox.show(false);
            recordMessageBox = null;
            return -1;
        }

        return subActionContentView.hideSettingView();
    }

    public boolean isRecordingMacro() {
        return recordMessageBox != null && recordMessageBox.isShown();
    }

    /**
     * Receives the keys captured while recording. It assumes showRecordMacro has already created
     * recordMessageBox. An empty capture just closes the box; otherwise the captured keys replace
     * the current sub-action list.
     */
    public void recordingMacro(List<MacroChildKey> childKeys) {
        if (childKeys.size() == 0) {
            recordMessageBox.show(false);
            return;
        }

        subActionContentView.setChildKeys(childKeys);
        subActionContentView.setVisibility(VISIBLE);
        addKeyView.setVisibility(GONE);
        recordMessageBox.show(false);
    }

    /**
     * The left pane must exist before clear runs at the end, because clear hides and resets views
     * created here.
     */
    private void init() {
        layout = new AbsoluteLayout(context);

        // These starting values are read by addMacroDefinitionLeftLayout for the first label and
        // buttons.
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);

        /*
        layout left
         */
        addMacroDefinitionLeftLayout();
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(leftLayout);
        // The scroll view sits at the origin and is 100 px shorter than the panel, leaving room
        // for the cyclic row below it.
        LayoutParams layoutParams = new LayoutParams(leftWidth, height - 100, 0, 0);
        layout.addView(scrollView, layoutParams);

        /*
        cyclic
         */
        String cyclic = context.getString(R.string.cyclic_release);
        TextView textView = new TextView(context);
        textView.setText(cyclic);
        textView.setTextSize(13);
        textView.setTextColor(Color.WHITE);
        int cyclicWidth = Utils.getTextWidth(textView, cyclic);
        int cyclicHeight = Utils.dp2px(context, 20);
        x = Utils.dp2px(context, 20);
        // Places the label 33dp above the bottom edge. At a density of 2 and a height of 1000,
        // this gives 1000 - 40 - 66 = 894.
        y = height - cyclicHeight - Utils.dp2px(context, 33);
        layoutParams = new LayoutParams(cyclicWidth, cyclicHeight, x, y);
        layout.addView(textView, layoutParams);

        //cyclic release
        cyclicReleaseView = new ImageView(context);
        cyclicReleaseView.setImageResource(R.mipmap.m_close);
        cyclicReleaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the state before it is flipped: off shows the open icon,
                // on shows the closed one.
                int res = isCyclicRelease ? R.mipmap.m_close : R.mipmap.m_open;
                cyclicReleaseView.setImageResource(res);
                isCyclicRelease = !isCyclicRelease;
                macroKey.setCycle(isCyclicRelease);
            }
        });
        int offset = Utils.dp2px(context, 46);
        int switchHeight = Utils.dp2px(context, 23);
        // The label starts at 20dp, and the switch starts at cyclicWidth + 23dp, which leaves a
        // gap of 3dp after the text.
        layoutParams = new LayoutParams(offset, switchHeight, cyclicWidth + switchHeight, y);
        layout.addView(cyclicReleaseView, layoutParams);

        /*
        layout right
         */
        addMacroDefinitionRightLayout();

        // Pins the macro list to the right edge, from x = width - rightWidth.
        layoutParams = new LayoutParams(rightWidth, height, width - rightWidth, 0);
        layout.addView(rightLayout, layoutParams);

        addView(layout);
        clear();
    }

    /**
     * Continues from the x and y cursors set in init, then resets them for each row.
     */
    private void addMacroDefinitionLeftLayout() {
        leftLayout = new AbsoluteLayout(context);

        //button
        String button = context.getString(R.string.macro_button);
        TextView textView = new TextView(context);
        textView.setText(button);
        textView.setTextSize(13);
        textView.setTextColor(Color.WHITE);
        int buttonWidth = Utils.getTextWidth(textView, button);
        int buttonHeight = Utils.dp2px(context, 26);

        // Adds 10 raw pixels, not dp, to the starting y.
        y += 10;
        LayoutParams layoutParams = new LayoutParams(buttonWidth, buttonHeight, x, y);
        leftLayout.addView(textView, layoutParams);

        //save
        saveView = new TextView(context);
        saveView.setText(context.getString(R.string.preservation));
        saveView.setTextSize(13);
        saveView.setTextColor(Color.WHITE);
        saveView.setGravity(Gravity.CENTER);
        saveView.setBackgroundResource(R.drawable.round_blue_green_btn);
        // A failed save, such as one with no sub-actions, leaves the editor unchanged.
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (macroDefinitionSave() != 0) {
                    return;
                }

                clear();
            }
        });

        // The save button sits 13dp right of the label. The delete button is 53dp further along,
        // so with a 40dp width there is a 13dp gap between the two buttons.
        x = x + buttonWidth + Utils.dp2px(context, 13);
        int saveWidth = Utils.dp2px(context, 40);
        layoutParams = new LayoutParams(saveWidth, buttonHeight, x, y);
        leftLayout.addView(saveView, layoutParams);

        //delete
        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_btn);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMacro();
            }
        });

        x = x + Utils.dp2px(context, 53);
        layoutParams = new LayoutParams(saveWidth, buttonHeight, x, y);
        leftLayout.addView(deleteView, layoutParams);

        //mapping key
        macroKeyView = new ImageViewText(context);
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 40);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight, x, y);
        leftLayout.addView(macroKeyView, layoutParams);

        //sub action
        String subAction = context.getString(R.string.sub_action);
        subActionView = new TextView(context);
        subActionView.setText(subAction);
        subActionView.setTextSize(13);
        subActionView.setTextColor(Color.WHITE);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 83);
        int subActionWidth = Utils.getTextWidth(subActionView, subAction);
        layoutParams = new LayoutParams(subActionWidth, buttonHeight, x, y);
        leftLayout.addView(subActionView, layoutParams);

        String recordMacro = context.getString(R.string.record_macro);
        recordMacroView = new TextView(context);
        recordMacroView.setText(recordMacro);
        recordMacroView.setTextSize(13);
        recordMacroView.setTextColor(Color.WHITE);
        recordMacroView.setGravity(Gravity.CENTER);
        recordMacroView.setBackgroundResource(R.drawable.round_blue_green_btn);
        recordMacroView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecordMacro();
            }
        });

        x = x + subActionWidth + Utils.dp2px(context, 13);
        // The width is measured with the button label's TextView, which has the same text size,
        // plus 20 px of padding.
        int recordMacroWidth = Utils.getTextWidth(textView, recordMacro) + 20;
        y = Utils.dp2px(context, 80);
        layoutParams = new LayoutParams(recordMacroWidth, buttonHeight, x, y);
        leftLayout.addView(recordMacroView, layoutParams);

        //sub action
        subActionContentView = new SubActionContentView(context);
        // Starts with an empty list and gets a reference back to this view.
        subActionContentView.init(context, leftWidth, height, new ArrayList<>());
        subActionContentView.setMacroDefinitionView(this);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 120);
        // The height subtracts 480 raw pixels.
        layoutParams = new LayoutParams(leftWidth, height - 480, x, y);
        leftLayout.addView(subActionContentView, layoutParams);
    }

    /**
     * The adapter starts empty and is filled from macroKeyList at the end. Tapping a row loads
     * that macro into the editor.
     */
    private void addMacroDefinitionRightLayout() {
        rightLayout = new AbsoluteLayout(context);
        rightLayout.setBackgroundResource(R.color.color_33383B);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        macroAdapter = new MacroAdapter(context, new ArrayList<>(),
                0, rightWidth);
        listView.setAdapter(macroAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMacroData(position);
            }
        });
        LayoutParams layoutParams = new LayoutParams(rightWidth - 20, height, 20, 0);
        rightLayout.addView(listView, layoutParams);

        macroAdapter.setMacroKey(macroKeyList);
    }

    /**
     * Only one confirmation box is open at a time. On delete, an existing macro is removed from
     * the adapter by menu id and from the list by value. An unsaved new macro is just discarded by
     * clear.
     */
    private void deleteMacro() {
        if (deleteMessageBox != null && deleteMessageBox.isShown()) {
            return;
        }

        deleteMessageBox = new MacroMessageBox(context);
        deleteMessageBox.setListener(new MacroMessageBox.MacroMessageBoxListener() {
            @Override
            public void onConfirmed() {

            }

            @Override
            public void onDeleted() {
                if (macroMenuId != -1) {
                    macroAdapter.deleteMacro(macroMenuId);
                    deleteMacroKey();
                    if (subActionContentView != null) {
                        subActionContentView.clear();
                    }
                }
                clear();
            }
        });
        // The prompt shows the current trigger key's mapping.
        deleteMessageBox.showPrompt(keyMapping, context.getString(R.string.delete_macro));
    }

    /**
     * The confirmation resets the existing entry's cycle flag and child keys in macroKeyList
     * straight away, before any save, and then loads it for editing. The position comes from the
     * adapter and is used directly as an index into macroKeyList, so the adapter's order must
     * follow the list's.
     */
    private void replaceMacro(KeyMapping mapping, int position) {
        if (replaceMessageBox != null && replaceMessageBox.isShown()) {
            return;
        }

        replaceMessageBox = new MacroMessageBox(context);
        replaceMessageBox.setListener(new MacroMessageBox.MacroMessageBoxListener() {
            @Override
            public void onConfirmed() {

            }

            @Override
            public void onDeleted() {
                MacroKey key = macroKeyList.get(position);
                key.setCycle(false);
                key.setChildKeys(new ArrayList<>());
                macroAdapter.setMacroKey(macroKeyList);
                showMacroData(position);
                addKeyPrompt();
            }
        });
        replaceMessageBox.showConfirm(mapping, context.getString(R.string.replace_macro_key));
    }

    /**
     * While this box is shown, handleMacroReceived ignores input. The recorded keys come back
     * through recordingMacro.
     */
    private void showRecordMacro() {
        if (recordMessageBox != null && recordMessageBox.isShown()) {
            return;
        }

        recordMessageBox = new MacroMessageBox(context);
        recordMessageBox.showRecordMacro();
    }

    /**
     * Loads a new MacroKey built from the selected entry into the editor. Setting macroMenuId
     * makes the next save update instead of add. keyMapping is rebuilt from the key value for
     * display and for the delete prompt.
     */
    private void showMacroData(int position) {
        MacroKey key = (MacroKey) macroAdapter.getItem(position);
        macroMenuId = macroAdapter.getMenuId(position);
        macroKey = newMacroKey(key);
        keyMapping = Utils.getKeyMapping(macroKey.getValue());
        macroKeyView.showMacro(keyMapping);
        subActionContentView.setChildKeys(macroKey.getChildKeys());
        isCyclicRelease = macroKey.isCycle();
        int res = isCyclicRelease ? R.mipmap.m_open : R.mipmap.m_close;
        cyclicReleaseView.setImageResource(res);

        macroKeyView.setVisibility(VISIBLE);
        deleteView.setVisibility(VISIBLE);
        saveView.setVisibility(VISIBLE);
        subActionView.setVisibility(VISIBLE);
        recordMacroView.setVisibility(VISIBLE);
        subActionContentView.setVisibility(VISIBLE);

        addKeyView.setVisibility(GONE);
        macroAdapter.setSelectedPosition(position);
    }

    /**
     * Returns the editor to its blank state. The add prompt moves up to 40dp, where the trigger
     * row would be. A fresh MacroKey replaces the working one, and handleMacroReceived reads its
     * value to decide the role of the next key.
     */
    private void clear() {
        addKeyPrompt(Utils.dp2px(context, 20), Utils.dp2px(context, 40));
        deleteView.setVisibility(GONE);
        saveView.setVisibility(GONE);
        macroKeyView.setVisibility(GONE);
        subActionView.setVisibility(GONE);
        recordMacroView.setVisibility(GONE);
        subActionContentView.clear();
        subActionContentView.setVisibility(GONE);
        macroAdapter.setSelectedPosition(-1);
        cyclicReleaseView.setImageResource(R.mipmap.m_close);
        isCyclicRelease = false;
        macroMenuId = -1;
        macroKey = new MacroKey();
    }

    /**
     * Used once a trigger exists, placing the prompt 106dp down, below the sub-action row.
     */
    public void addKeyPrompt() {
        addKeyPrompt(Utils.dp2px(context, 20), Utils.dp2px(context, 106));
    }

    /**
     * Removes any earlier prompt before creating a new one, so at most one prompt view is in
     * leftLayout. On the first call, from init through clear, addKeyView is still null.
     */
    public void addKeyPrompt(int x, int y) {
        if (addKeyView != null) {
            leftLayout.removeView(addKeyView);
        }

        String prompt = context.getString(R.string.add_macro_prompt);
        addKeyView = new TextView(context);
        addKeyView.setText(prompt);
        addKeyView.setTextSize(13);
        addKeyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addKeyView.setTextColor(context.getColor(R.color.color_43A5AB));
        Utils.setBoldText(addKeyView);

        // The prompt is at least width - 120 px wide, even when its text is shorter.
        int maxWidth = Math.max(Utils.getTextWidth(addKeyView, prompt), width - 120);
        int height = Utils.dp2px(context, 53);
        LayoutParams layoutParams = new LayoutParams(maxWidth, height, x, y);
        leftLayout.addView(addKeyView, layoutParams);
    }

    // key codes that can be assigned a macro
    private boolean isMacroKey(int value) {
        // Besides the listed face, shoulder, stick and menu buttons, M1–M4 also qualify through
        // isNotSubKey.
        return value == NewGamePadProfile.KEY_A
                || value == NewGamePadProfile.KEY_B
                || value == NewGamePadProfile.KEY_X
                || value == NewGamePadProfile.KEY_Y

                || value == NewGamePadProfile.KEY_L1
                || value == NewGamePadProfile.KEY_L2
                || value == NewGamePadProfile.KEY_L3
                || value == NewGamePadProfile.KEY_R1

                || value == NewGamePadProfile.KEY_R2
                || value == NewGamePadProfile.KEY_R3

                || value == NewGamePadProfile.KEY_START
                || value == NewGamePadProfile.KEY_BACK

                || isNotSubKey(value);
    }

    /**
     * Copies the value, cycle flag and child keys into a new instance.
     */
    private MacroKey newMacroKey(MacroKey macroKey) {
        MacroKey key = new MacroKey();
        key.setValue(macroKey.getValue());
        key.setCycle(macroKey.isCycle());
        key.setChildKeys(macroKey.getChildKeys());

        return key;
    }

    /**
     * Removes the first entry whose value matches the working key and returns at once. Continuing
     * the for-each after a remove would throw ConcurrentModificationException.
     */
    private void deleteMacroKey() {
        for (MacroKey key: macroKeyList) {
            if (key.getValue() == macroKey.getValue()) {
                macroKeyList.remove(key);
                return;
            }
        }
    }

    /**
     * Matches by trigger value. If nothing matches, the list is left unchanged.
     */
    private void updateMacroKey(MacroKey macroKey) {
        for (MacroKey key: macroKeyList) {
            if (key.getValue() == macroKey.getValue()) {
                key.setChildKeys(macroKey.getChildKeys());
                key.setCycle(macroKey.isCycle());
                return;
            }
        }
    }

    /**
     * True only for M1–M4. These keys are refused as sub-actions but accepted as triggers.
     */
    private boolean isNotSubKey(int value) {
        return value == NewGamePadProfile.KEY_M1
                || value == NewGamePadProfile.KEY_M2
                || value == NewGamePadProfile.KEY_M3
                || value == NewGamePadProfile.KEY_M4;
    }
}
