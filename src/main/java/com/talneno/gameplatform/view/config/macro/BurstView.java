/*
 * Edits the burst settings of a macro profile: a left pane edits one entry (key, automatic flag,
 * rate) and a right pane lists the stored entries through a MacroAdapter. A gamepad key arriving
 * through handleBurstReceived, or a tap on a list row, loads a working MacroBurst into the editor.
 * The switch and slider write into that working copy, and burstSave copies it into the list
 * returned by profile.getTurbos(). macroMenuId decides whether saving appends (-1) or updates an
 * existing entry, and clear resets the editor back to the add-key prompt. The layout builders
 * share the x and y fields as a placement cursor, so they must run in the order init calls them.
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
import android.widget.TextView;

import com.talneno.gameplatform.adapter.MacroAdapter;
import com.talneno.gameplatform.entity.MacroBurst;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ImageViewText;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.gameplatform.view.config.ProgressBarSettingView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class BurstView extends AbsoluteLayout {

    private Context context;
    private int width;
    private int height;

    private AbsoluteLayout leftLayout;
    private int leftWidth;

    private AbsoluteLayout rightLayout;
    private int rightWidth;

    private TextView addKeyView;
    private TextView deleteView;
    private TextView saveView;

    private ImageViewText macroKeyView;
    private ImageView automaticView;
    private ProgressBarSettingView burstRateSettingView;

    private TextView burstRateUnitView;

    private MacroMessageBox deleteMessageBox;

    /**
     * Working copy being edited; the switch and slider listeners write into it and burstSave
     * stores a copy, so unsaved changes never touch a stored entry.
     */
    private MacroBurst macroBurst = new MacroBurst();
    /**
     * After construction this is the list from profile.getTurbos(); burstSave, updateMacroBurst
     * and deleteMacroBurst modify it in place.
     */
    private List<MacroBurst> macroBurstList = new ArrayList<>();
    private MacroAdapter macroAdapter;
    /**
     * Placement cursor shared by the layout builders; init resets both fields to dp values before
     * any layout, so the initial 60 and 20 are never used for placement.
     */
    private int x = 60;
    private int y = 20;
    private boolean isAutomatic;
    /**
     * -1 means the editor holds a key not yet in the list, so saving appends; any other value is
     * the adapter's menu id of the entry being edited.
     */
    private int macroMenuId = -1;
    private String burstRateUnit = "";

    /**
     * Key last shown in the editor; deleteBurst passes it to the confirmation prompt.
     */
    private KeyMapping keyMapping;

    private AbsoluteLayout layout;

    public BurstView(Context context, MacroProfile profile, int width, int height, int leftWidth, int rightWidth) {
        super(context);

        this.context = context;
        this.width = width;
        this.height = height;
        this.leftWidth = leftWidth;
        this.rightWidth = rightWidth;
        // The leading space lets the unit follow a number directly, as in rate + burstRateUnit.
        this.burstRateUnit = " " + context.getString(R.string.burst_rate_unit);

        // Assigned before init because addBurstRightLayout hands this list to the adapter; in the
        // other order the adapter would get the empty default list.
        macroBurstList = profile.getTurbos();

        init();
    }

    public void handleBurstReceived (List<KeyMapping> keyMappingList) {
        // Only the first mapping counts; an empty list throws at get(0).
        int code = (int)keyMappingList.get(0).getCode();

        if (!isBurstKey(code)) {
            return;
        }

        // getPosition gives -1 for a key not in the list, which selects the new-entry branch
        // below.
        int position = macroAdapter.getPosition(code);
        macroAdapter.setSelectedPosition(position);

        if (position != -1) {
            showMacroBurstData(position);
        } else {
            // New key: start a fresh entry for this code and set macroMenuId to -1 so burstSave
            // appends rather than updates.
            macroBurst = new MacroBurst();
            macroBurst.setValue(code);
            macroMenuId = -1;
            showMacroBurstData();
        }
    }

    public int burstSave () {
        // The 30-entry cap is checked before add versus update is decided, so once the list holds
        // 30 entries every save shows the toast and returns -1.
        if (macroBurstList.size() == 30) {
            new ToastView(context).show(R.string.bursts_key_max);
            return -1;
        }

        // A value of -1 is taken as no key chosen, so nothing is stored and 0 is returned.
        if (macroBurst.getValue() == -1) {
            return 0;
        }

        // Stores a separate copy so later slider or switch changes to macroBurst do not alter the
        // saved entry.
        MacroBurst burst = newMacroBurst(macroBurst);

        if (macroMenuId == -1) {
            macroBurstList.add(burst);
        } else {
            // The existing entry is found by key value, not by macroMenuId; see updateMacroBurst.
            updateMacroBurst(burst);
        }

        macroAdapter.setMacroBurst(macroBurstList);

        return 0;
    }

    public int hide () {
        // Returns -1 when this call only dismissed an open delete prompt, 0 when no prompt was
        // showing; the box is dropped so the next delete builds a new one.
        if (deleteMessageBox != null && deleteMessageBox.isShown()) {
            deleteMessageBox.show(false);
            deleteMessageBox = null;

            return -1;
        }

        return 0;
    }

    private void init () {
        layout = new AbsoluteLayout(context);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 10);

        addBurstLeftLayout();

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(leftWidth, height, 0, 0);
        layout.addView(leftLayout, layoutParams);

        addBurstRightLayout();

        // The right pane is pinned to the right edge, e.g. width 1000 and rightWidth 400 place it
        // at x 600; the left pane sits at x 0.
        layoutParams = new AbsoluteLayout.LayoutParams(rightWidth, height, width - rightWidth, 0);
        layout.addView(rightLayout, layoutParams);

        addView(layout);

        // Runs last because clear touches the buttons, switch, slider and adapter created by the
        // two builders, and it adds the add-key prompt to leftLayout.
        clear();
    }

    private void addBurstLeftLayout () {
        leftLayout = new AbsoluteLayout(context);

        String textValue = context.getString(R.string.bursts_key);
        TextView tView = new TextView(context);
        tView.setText(textValue);
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);

        int viewWidth = Utils.getTextWidth(tView, textValue);
        int viewHeight = Utils.dp2px(context, 26);

        // Adds 10 raw pixels to the 10dp start set by init, not a dp amount.
        y = y + 10;
        LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        leftLayout.addView(tView, layoutParams);

        int buttonWidth = Utils.dp2px(context, 40);
        saveView = new TextView(context);
        saveView.setText(context.getString(R.string.preservation));
        saveView.setTextSize(13f);
        saveView.setTextColor(Color.WHITE);
        saveView.setGravity(Gravity.CENTER);
        saveView.setBackgroundResource(R.drawable.round_blue_green_btn);
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is reset whatever burstSave returns, so a save refused at the
                // 30-entry cap still discards the edit.
                burstSave();
                clear();
            }
        });

        // Save sits 13dp right of the title and delete 53dp further (one 40dp button plus the same
        // 13dp gap); e.g. at 2 px per dp with a 100 px title, save x = 40 + 100 + 26 = 166 and
        // delete x = 166 + 106 = 272.
        x = x + viewWidth + Utils.dp2px(context, 13);
        layoutParams = new LayoutParams(buttonWidth, viewHeight, x, y);
        leftLayout.addView(saveView, layoutParams);

        deleteView = new TextView(context);
        deleteView.setText(context.getString(R.string.delete));
        deleteView.setTextSize(13f);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setBackgroundResource(R.drawable.round_blue_green_btn);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBurst();
            }
        });

        x = x + Utils.dp2px(context, 53);
        layoutParams = new LayoutParams(buttonWidth, viewHeight, x, y);
        leftLayout.addView(deleteView, layoutParams);

        macroKeyView = new ImageViewText(context);

        // Cursor moves to the next row; the key view placed here and the add-key prompt from clear
        // share this area and are shown alternately.
        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 40);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, viewHeight, x, y);
        leftLayout.addView(macroKeyView, layoutParams);

        textValue = context.getString(R.string.automatic_burst);
        tView = new TextView(context);
        tView.setText(textValue);
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);

        viewWidth = Utils.getTextWidth(tView, textValue);
        y = Utils.dp2px(context, 83);
        layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        leftLayout.addView(tView, layoutParams);

        automaticView = new ImageView(context);
        automaticView.setImageResource(R.mipmap.m_close);
        automaticView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the old state before the flip: off shows m_open, on
                // shows m_close.
                automaticView.setImageResource(isAutomatic ? R.mipmap.m_close : R.mipmap.m_open);
                isAutomatic = !isAutomatic;

                // Recorded only in the working copy; it reaches the list when saved.
                macroBurst.setAuto(isAutomatic);
            }
        });

        x = x + viewWidth + Utils.dp2px(context, 13);
        viewWidth = Utils.dp2px(context, 46);
        viewHeight = Utils.dp2px(context, 23);
        layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        leftLayout.addView(automaticView, layoutParams);

        textValue = context.getString(R.string.burst_rate);
        tView = new TextView(context);
        tView.setText(textValue);
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        viewWidth = Utils.getTextWidth(tView, textValue);
        viewHeight = Utils.dp2px(context, 26);

        x = Utils.dp2px(context, 20);
        y = Utils.dp2px(context, 120);
        layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        leftLayout.addView(tView, layoutParams);

        burstRateUnitView = new TextView(context);
        // Placeholder text; clear at the end of init replaces it with the fresh entry's speed.
        burstRateUnitView.setText("0" + burstRateUnit);
        burstRateUnitView.setTextSize(13f);
        burstRateUnitView.setTextColor(Color.WHITE);

        x = x + viewWidth + Utils.dp2px(context, 13);
        viewWidth = Utils.dp2px(context, 66);
        layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        leftLayout.addView(burstRateUnitView, layoutParams);

        viewWidth = leftWidth / 2;
        burstRateSettingView = new ProgressBarSettingView(context);
        burstRateSettingView.init(context, viewWidth, 1, 1, 1, 20, new ProgressBarSettingView.ProgressBarSettingViewListener() {
            @Override
            public void onProgressChanged(double value) {
                // The slider value is shifted by one to get the rate, e.g. value 4.0 gives rate 5
                // and the label "5" followed by the unit.
                int rate = (int)value + 1;
                String text = rate + burstRateUnit;
                burstRateUnitView.setText(text);
                macroBurst.setSpeed(rate);
            }
        });

        y = Utils.dp2px(context, 140);
        // The slider's x is a fixed 26dp, not the shared cursor.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, burstRateSettingView.getViewHeight(), Utils.dp2px(context, 26), y);
        leftLayout.addView(burstRateSettingView, layoutParams);
    }

    private void addBurstRightLayout () {
        rightLayout = new AbsoluteLayout(context);
        rightLayout.setBackgroundResource(R.color.color_33383B);

        // Three equal columns for key, rate and automatic; e.g. rightWidth 600 puts the headers at
        // 13dp, 220 px and 420 px, since the +20 offsets are raw pixels.
        int macroSpace = rightWidth / 3;

        TextView tView = new TextView(context);
        tView.setText(context.getString(R.string.key));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        int viewWidth = Utils.dp2px(context, 60);
        int viewHeight = Utils.dp2px(context, 60);
        x = Utils.dp2px(context, 13);
        y = Utils.dp2px(context, 10);
        LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight, x, y);
        rightLayout.addView(tView, layoutParams);

        tView = new TextView(context);
        tView.setText(context.getString(R.string.rate));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        layoutParams = new LayoutParams(viewWidth, viewHeight, macroSpace + 20, y);
        rightLayout.addView(tView, layoutParams);

        tView = new TextView(context);
        tView.setText(context.getString(R.string.automatic));
        tView.setTextSize(13f);
        tView.setTextColor(Color.WHITE);
        layoutParams = new LayoutParams(viewWidth, viewHeight, macroSpace * 2 + 20, y);
        rightLayout.addView(tView, layoutParams);

        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_999999);
        x = Utils.dp2px(context, 13);
        y = Utils.dp2px(context, 33);
        // Divider is 80 px narrower than the pane and 2 px tall.
        layoutParams = new LayoutParams(rightWidth - 80, 2, x, y);
        rightLayout.addView(lineView, layoutParams);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);

        // Created empty; the profile's list is handed over at the end of this method.
        macroAdapter = new MacroAdapter(context, new ArrayList<>(), 1, rightWidth);
        macroAdapter.setSelectedPosition(-1);
        listView.setAdapter(macroAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMacroBurstData(position);
            }
        });

        y = Utils.dp2px(context, 36);
        // The list fills the pane below the header, its height reduced by 130 raw pixels.
        layoutParams = new LayoutParams(rightWidth, height - 130, 0, y);
        rightLayout.addView(listView, layoutParams);

        macroAdapter.setMacroBurst(macroBurstList);
    }

    private void showMacroBurstData (int position) {
        MacroBurst macro = (MacroBurst)macroAdapter.getItem(position);
        // A real menu id puts the editor in update mode, and a copy is edited so the stored entry
        // stays as it was until burstSave.
        macroMenuId = macroAdapter.getMenuId(position);
        macroBurst = newMacroBurst(macro);

        showMacroBurstData();

        macroAdapter.setSelectedPosition(position);
    }

    private void showMacroBurstData () {
        // Kept in the field for the delete prompt.
        keyMapping = Utils.getKeyMapping(macroBurst.getValue());
        macroKeyView.showMacro(keyMapping);

        isAutomatic = macroBurst.isAuto();
        automaticView.setImageResource(isAutomatic ? R.mipmap.m_open : R.mipmap.m_close);

        burstRateSettingView.setProgress(macroBurst.getSpeed());
        // Swaps the add-key prompt for the editing controls; clear reverses this.
        macroKeyView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(View.VISIBLE);
        saveView.setVisibility(View.VISIBLE);
        addKeyView.setVisibility(View.GONE);
    }

    private void deleteBurst () {
        // Ignores repeated taps while a prompt is open.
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
                // Only a stored entry (menu id not -1) is removed, from the adapter by menu id and
                // from the list by key value; for an unsaved key the prompt only resets the
                // editor.
                if (macroMenuId != -1) {
                    macroAdapter.deleteMacro(macroMenuId);
                    deleteMacroBurst();
                }

                clear();
            }
        });

        // The delete button is visible only after showMacroBurstData, so keyMapping holds the key
        // on screen.
        deleteMessageBox.showPrompt(keyMapping, context.getString(R.string.delete_bursts_key));
    }

    private void clear () {
        int promptX = Utils.dp2px(context, 20);
        int promptY = Utils.dp2px(context, 30);

        addKeyPrompt(promptX, promptY);

        deleteView.setVisibility(View.GONE);
        saveView.setVisibility(View.GONE);
        macroKeyView.setVisibility(View.GONE);

        // Back to the add-key state: switch off, no row selected, new-entry mode and an empty
        // working copy.
        automaticView.setImageResource(R.mipmap.m_close);
        isAutomatic = false;

        macroAdapter.setSelectedPosition(-1);

        macroMenuId = -1;

        macroBurst = new MacroBurst();

        if (burstRateUnitView != null) {
            // Rate label and slider take the fresh MacroBurst's default speed.
            String text = macroBurst.getSpeed() + burstRateUnit;
            burstRateUnitView.setText(text);
            burstRateSettingView.setProgress(macroBurst.getSpeed());
        }
    }

    private void addKeyPrompt (int promptX, int promptY) {
        // Removes the previous prompt so repeated clear calls do not stack copies.
        if (addKeyView != null) {
            leftLayout.removeView(addKeyView);
        }

        String promptString = context.getString(R.string.add_macro_prompt);

        addKeyView = new TextView(context);
        addKeyView.setText(promptString);
        addKeyView.setTextSize(13f);
        addKeyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addKeyView.setTextColor(context.getColor(R.color.color_43A5AB));

        Utils.setBoldText(addKeyView);

        int promptWidth = Utils.getTextWidth(addKeyView, promptString);
        // At least width - 120 px wide, e.g. width 1000 gives 880 even for shorter text.
        promptWidth = Math.max(promptWidth, width - 120);
        int promptHeight = Utils.dp2px(context, 53);

        LayoutParams layoutParams = new LayoutParams(promptWidth, promptHeight, promptX, promptY);
        leftLayout.addView(addKeyView, layoutParams);
    }

    private MacroBurst newMacroBurst (MacroBurst macroBurst) {
        // Copies key value, automatic flag and speed into a new object, which keeps list entries
        // and the working copy from sharing an instance.
        MacroBurst burst = new MacroBurst();
        burst.setValue(macroBurst.getValue());
        burst.setAuto(macroBurst.isAuto());
        burst.setSpeed(macroBurst.getSpeed());

        return burst;
    }

    private void updateMacroBurst (MacroBurst macroBurst) {
        // Updates the first entry with the same key value in place; with no match nothing changes.
        for (int i = 0; i < macroBurstList.size(); i++) {
            MacroBurst burst = macroBurstList.get(i);

            if (burst.getValue() == macroBurst.getValue()) {
                burst.setAuto(macroBurst.isAuto());
                burst.setSpeed(macroBurst.getSpeed());
                break;
            }
        }
    }

    // Key codes of the keys that support burst
    private boolean isBurstKey (int code) {
        // Any other code is ignored by handleBurstReceived.
        return (code == NewGamePadProfile.KEY_A || code == NewGamePadProfile.KEY_B || code == NewGamePadProfile.KEY_X || code == NewGamePadProfile.KEY_Y || code == NewGamePadProfile.KEY_L1 ||
                code == NewGamePadProfile.KEY_L2 || code == NewGamePadProfile.KEY_L3 || code == NewGamePadProfile.KEY_R1 || code == NewGamePadProfile.KEY_R2 || code == NewGamePadProfile.KEY_R3 ||
                code == NewGamePadProfile.KEY_START || code == NewGamePadProfile.KEY_BACK);
    }

    private void deleteMacroBurst () {
        // Removes the first entry with the current key value; the break ends the loop right after
        // remove shifts the later elements.
        for (int i = 0; i < macroBurstList.size(); i++) {
            MacroBurst burst = macroBurstList.get(i);

            if (burst.getValue() == macroBurst.getValue()) {
                macroBurstList.remove(burst);
                break;
            }
        }
    }
}
