/*
 * Feeds a list widget with rows of one kind, chosen by the constructor's type: 0 shows macro keys
 * with their sub-action count and list, 1 shows burst keys with rate and auto flag, and 6 shows
 * platform names with page numbers. Each row is a MacroMenu wrapper that holds an adapter row id
 * and the payload for that type. All three kinds share one list, one ViewHolder class and one
 * selected position. Callers fill the list through the set methods and then edit rows by row id,
 * and every mutator that changes rows calls notifyDataSetChanged. Row views are built in code on
 * AbsoluteLayout and found again through fixed numeric view ids.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.MacroBurst;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroKey;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ImageViewText;
import com.talneno.gameplatform.view.config.macro.SubActionContentView;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MacroAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<MacroMenu> macroMenuList;
    /**
     * Row kind that selects the payload, the view builder and the item lookup; any value other
     * than 0, 1 or 6 makes getItem and getView return null.
     */
    private int type;
    /**
     * Row width in pixels, used to place the columns and to size the sub-action list and the
     * separator line.
     */
    private int width;
    /**
     * Index of the highlighted row, or -1 when none is highlighted; each bind compares its
     * position with it to pick the darker background.
     */
    private int selectedPosition = -1;

    /**
     * View ids given with setId in the row builders and found again with findViewById; they only
     * need to be distinct within one row.
     */
    private static final int MACRO_KEY = 0;
    private static final int MACRO_SUBACTION_NUMBER = 1;
    private static final int MACRO_SUBACTION = 2;
    private static final int MACRO_RATE = 3;
    private static final int MACRO_AUTOMATIC = 4;
    private static final int MACRO_PLATFORM = 5;
    private static final int MACRO_PAGE = 6;

    public MacroAdapter(Context context, List<MacroMenu> macroMenuList, int type, int width) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.macroMenuList = macroMenuList;
        this.type = type;
        this.width = width;
    }

    @Override
    public int getCount() {
        return macroMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the payload for the current type; for type 6 this is the boxed page number.
        Object object = null;
        if (type == 0) {
            object = macroMenuList.get(position).macroKey;
        } else if (type == 1) {
            object = macroMenuList.get(position).macroBurst;
        }
        if (type == 6) {
            object = macroMenuList.get(position).page;
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (type == 0) {
            view = buildMacroDefinitionView(position, convertView);
        } else if (type == 1) {
            view = buildBurstView(position, convertView);
        }

        if (type == 6) {
            view = buildPlatformView(position, convertView);
        }
        return view;
    }

    /**
     * Returns the adapter row id that updateMacro and deleteMacro expect, not the key value that
     * getPosition matches on.
     */
    public int getMenuId(int position) {
        return macroMenuList.get(position).id;
    }

    /**
     * The highlight follows the index, not a row; deleteMacro resets it to -1 because the index
     * could then point at a different row.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Because the list is cleared first, addMacro numbers the new rows 1, 2, 3 and so on.
     */
    public void setMacroKey(List<MacroKey> macroList) {
        macroMenuList.clear();
        for (MacroKey macro : macroList) {
            addMacro(macro);
        }
        notifyDataSetChanged();
    }

    public void setMacroBurst(List<MacroBurst> macroBurstList) {
        macroMenuList.clear();
        for (MacroBurst macroBurst : macroBurstList) {
            addMacro(macroBurst);
        }
        notifyDataSetChanged();
    }

    /**
     * Each row takes the map key as its id and the value as its page, in the map's iteration
     * order; ids are not renumbered here.
     */
    public void setPlatform(Map<Integer, Integer> platformMap) {
        macroMenuList.clear();
        for (Map.Entry<Integer, Integer> entry : platformMap.entrySet()) {
            addPlatform(entry.getKey(), entry.getValue());
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on the payload's key value, not on the row id, and returns the first matching index
     * or -1 when none matches.
     */
    public int getPosition(int rowId) {
        for (int i = 0; i < macroMenuList.size(); i++) {
            if (rowId == getValue(macroMenuList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The new id is one above the last row's id, so an empty list starts at 1. Example: with ids
     * 1, 2, 3, deleting 3 and then adding gives 3 again, while deleting 2 and then adding gives 4.
     * The argument must match the type's class or the cast throws ClassCastException; other types
     * store no payload.
     */
    public void addMacro(Object macro) {
        MacroMenu macroMenu = new MacroMenu();
        int lastId;
        if (this.macroMenuList.size() == 0) {
            lastId = 0;
        } else {
            lastId = this.macroMenuList.get(macroMenuList.size() - 1).id;
        }
        macroMenu.id = lastId + 1;
        if (type == 0) {
            macroMenu.macroKey = (MacroKey) macro;
        } else if (type == 1) {
            macroMenu.macroBurst = (MacroBurst) macro;
        }
        this.macroMenuList.add(macroMenu);
    }

    /**
     * Adds without notifying, so that setPlatform can notify once after its loop.
     */
    public void addPlatform(int id, int page) {
        MacroMenu macroMenu = new MacroMenu();
        macroMenu.id = id;
        macroMenu.page = page;
        this.macroMenuList.add(macroMenu);
    }

    /**
     * Replaces the payload of the row with this row id and redraws; an unknown id changes nothing
     * and skips the redraw.
     */
    public void updateMacro(int rowId, Object macro) {
        for (MacroMenu macroMenu : macroMenuList) {
            if (rowId != macroMenu.id) {
                continue;
            }
            if (type == 0) {
                macroMenu.macroKey = (MacroKey) macro;
            }
            if (type == 1) {
                macroMenu.macroBurst = (MacroBurst) macro;
            }
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Writes the same value into the macro key of every row and then redraws once; it reads
     * macroKey, so every row needs a MacroKey payload.
     */
    public void updateMacro(int platform) {
        for (MacroMenu macroMenu : macroMenuList) {
            macroMenu.macroKey.setValue(platform);
        }
        notifyDataSetChanged();
    }


    /**
     * The break right after remove stops the for-each from advancing its iterator over the changed
     * list. The selection is cleared because the old index may now point at another row.
     */
    public void deleteMacro(int macroId) {
        for (MacroMenu macroMenu : macroMenuList) {
            if (macroId == macroMenu.id) {
                macroMenuList.remove(macroMenu);
                this.selectedPosition = -1;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Key value of the row's payload, or -1 for types that have no key payload.
     */
    private int getValue(MacroMenu macroMenu) {
        int value = -1;
        if (type == 0) {
            value = macroMenu.macroKey.getValue();
        } else if (type == 1) {
            value = macroMenu.macroBurst.getValue();
        }
        return value;
    }

    /**
     * New rows get a ViewHolder stored as the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    private View buildMacroDefinitionView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = initMacroDefinitionMenu();
            holder = new ViewHolder();
            holder.macroKeyView = convertView.findViewById(MACRO_KEY);
            holder.macroSubActionNumberView = convertView.findViewById(MACRO_SUBACTION_NUMBER);
            holder.subActionContentView = convertView.findViewById(MACRO_SUBACTION);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MacroKey macroKey = macroMenuList.get(position).macroKey;
        KeyMapping keyMapping = Utils.getKeyMapping(macroKey.getValue());
        holder.macroKeyView.showMacro(keyMapping);
        List<MacroChildKey> childKeys = macroKey.getChildKeys();
        int subActionNumber = childKeys.size();
        // Shows the child key count in parentheses; three child keys give "(3)".
        holder.macroSubActionNumberView.setText("(" + subActionNumber + ")");


        int margin = 10;

        // Moves the count label 10 px to the right of the drawn key image, replacing the x of 100
        // set when the row was built; the layout params object is changed in place.
        int macroW = holder.macroKeyView.getMacroWidth();
        AbsoluteLayout.LayoutParams pLayout = (AbsoluteLayout.LayoutParams) holder.macroSubActionNumberView.getLayoutParams();
        pLayout.x = macroW + margin;

        holder.subActionContentView.setChildKeys(childKeys);

        // Resetting the background of unselected rows matters because a recycled view keeps its
        // last background.
        int bgColor = position == selectedPosition ? R.color.color_1A1A1A : R.color.color_33383B;
        convertView.setBackgroundResource(bgColor);

        return convertView;
    }

    /**
     * Uses the same holder reuse as the macro-key row, but fills the key, rate and auto columns.
     */
    private View buildBurstView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = initBurstMenu();
            holder = new ViewHolder();
            holder.macroKeyView = convertView.findViewById(MACRO_KEY);
            holder.rateView = convertView.findViewById(MACRO_RATE);
            holder.automaticView = convertView.findViewById(MACRO_AUTOMATIC);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MacroBurst macroBurst = macroMenuList.get(position).macroBurst;
        holder.rateView.setText(String.valueOf(macroBurst.getSpeed()));
        // Passes a string resource id, so the yes and no text come from the app's resources.
        holder.automaticView.setText(macroBurst.isAuto() ? R.string.yes : R.string.no);

        KeyMapping keyMapping = Utils.getKeyMapping(macroBurst.getValue());
        holder.macroKeyView.showMacro(keyMapping);

        int bgColor = position == selectedPosition ? R.color.color_1A1A1A : R.color.color_33383B;
        convertView.setBackgroundResource(bgColor);

        return convertView;
    }

    private View buildPlatformView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = initPlatformView();
            holder = new ViewHolder();
            holder.platformView = convertView.findViewById(MACRO_PLATFORM);
            holder.pageView = convertView.findViewById(MACRO_PAGE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MacroMenu macroMenu = macroMenuList.get(position);
        // Looks up the platform name in the shared map by the row id set in setPlatform; an id
        // missing from the map gives null, which TextView shows as empty text.
        Map<Integer, String> platformMap = ApplicationContext.getInstance().getPlatformPageMap();

        holder.platformView.setText(platformMap.get(macroMenu.id));
        holder.pageView.setText(String.valueOf(macroMenu.page));

        int bgColor = position == selectedPosition ? R.color.color_1A1A1A : R.color.color_33383B;
        convertView.setBackgroundResource(bgColor);

        return convertView;
    }

    /**
     * Positions are absolute: the image sits at 4dp, 4dp with a height of 26dp, the count label is
     * 33dp wide at x 100 until bind moves it, the sub-action list sits at y 30dp, and a 2 px
     * separator sits at y 50dp, 80 px narrower than the row width.
     */
    private View initMacroDefinitionMenu() {
        // Row layout: macro key, sub-action count, sub-action list and a separator line
        AbsoluteLayout layout = new AbsoluteLayout(context);
        ImageViewText imageViewText = new ImageViewText(context);
        imageViewText.setId(MACRO_KEY);
        int w = Utils.dp2px(context, 4);
        int h = Utils.dp2px(context, 4);

        int macroSize = Utils.dp2px(context, 26);
        int subactionTextWidth = Utils.dp2px(context, 33);

        layout.addView(imageViewText, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, macroSize, w, h));
        TextView subActionTextView = new TextView(context);
        subActionTextView.setId(MACRO_SUBACTION_NUMBER);
        subActionTextView.setTextSize(13);
        subActionTextView.setTextColor(Color.WHITE);
        subActionTextView.setGravity(Gravity.CENTER);
        layout.addView(subActionTextView, new AbsoluteLayout.LayoutParams(subactionTextWidth, macroSize, 100, h));

        int subactionHeight = Utils.dp2px(context, 18);
        SubActionContentView subActionContentView = new SubActionContentView(context);
        subActionContentView.setId(MACRO_SUBACTION);
        // Starts with an empty child list; buildMacroDefinitionView supplies the real child keys
        // on every bind.
        subActionContentView.init(context, width, subactionHeight, new ArrayList<>());
        subActionContentView.showTimeSetting(false);
        int y = Utils.dp2px(context, 30);
        layout.addView(subActionContentView, new AbsoluteLayout.LayoutParams(width, subactionHeight, w, y));

        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_999999);
        int lineHeight = Utils.dp2px(context, 50);
        layout.addView(lineView, new AbsoluteLayout.LayoutParams(width - 80, 2, w, lineHeight));

        return layout;
    }

    private View initBurstMenu() {
        AbsoluteLayout layout = new AbsoluteLayout(context);

        // Splits the row into thirds: the rate label sits at one third plus 10dp and the auto
        // label at two thirds plus 10dp. A width of 600 px gives x values of 200 px and 400 px
        // plus that offset.
        int localW = width / 3;
        ImageViewText imageViewText = new ImageViewText(context);
        imageViewText.setId(MACRO_KEY);
        int macroSize = Utils.dp2px(context, 20);
        int w = Utils.dp2px(context, 13);
        int h = Utils.dp2px(context, 5);
        layout.addView(imageViewText, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, macroSize, w, h));


        TextView rateTextView = new TextView(context);
        rateTextView.setId(MACRO_RATE);
        rateTextView.setTextSize(13);
        rateTextView.setTextColor(Color.WHITE);
        rateTextView.setGravity(Gravity.CENTER);

        int textW = Utils.dp2px(context, 33);
        int offsetW = Utils.dp2px(context, 10);
        layout.addView(rateTextView, new AbsoluteLayout.LayoutParams(textW, macroSize, localW + offsetW, h));
        TextView automaticTextView = new TextView(context);
        automaticTextView.setId(MACRO_AUTOMATIC);
        automaticTextView.setTextSize(13);
        automaticTextView.setTextColor(Color.WHITE);
        automaticTextView.setGravity(Gravity.CENTER);
        layout.addView(automaticTextView, new AbsoluteLayout.LayoutParams(textW, macroSize, localW * 2 + offsetW, h));

        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_999999);
        int lineHeight = Utils.dp2px(context, 28);
        // The separator sits 28dp down, just below the labels, which start at 5dp and are 20dp
        // tall.
        layout.addView(lineView, new AbsoluteLayout.LayoutParams(width - 80, 2, w, lineHeight));


        return layout;
    }

    private AbsoluteLayout initPlatformView() {
        AbsoluteLayout layout = new AbsoluteLayout(context);

        // Two columns: the platform name sits 40dp from the left, and the page number at half the
        // width plus the same 40dp, so a width of 600 px puts it at 300 px plus 40dp.
        int localW = width / 2;
        TextView platformTextView = new TextView(context);
        platformTextView.setId(MACRO_PLATFORM);
        platformTextView.setTextSize(13);
        platformTextView.setTextColor(Color.WHITE);
        platformTextView.setGravity(Gravity.CENTER);
        int macroSize = Utils.dp2px(context, 20);
        int w = Utils.dp2px(context, 40);
        int h = Utils.dp2px(context, 5);
        layout.addView(platformTextView, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, macroSize, w, h));


        TextView pageTextView = new TextView(context);
        pageTextView.setId(MACRO_PAGE);
        pageTextView.setTextSize(13);
        pageTextView.setTextColor(Color.WHITE);
        pageTextView.setGravity(Gravity.CENTER);
        int textW = Utils.dp2px(context, 26);

        layout.addView(pageTextView, new AbsoluteLayout.LayoutParams(textW, macroSize, localW + w, h));

        View lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_999999);
        int lineLeft = Utils.dp2px(context, 13);
        int lineHeight = Utils.dp2px(context, 28);
        layout.addView(lineView, new AbsoluteLayout.LayoutParams(width - 80, 2, lineLeft, lineHeight));
        return layout;
    }

    /**
     * One holder class serves all three row kinds; each builder fills only its own fields and
     * leaves the rest null.
     */
    private static class ViewHolder {
        ImageViewText macroKeyView;
        TextView macroSubActionNumberView;
        SubActionContentView subActionContentView;
        TextView rateView;
        TextView automaticView;
        TextView platformView;
        TextView pageView;
    }

    /**
     * The id identifies the row for update and delete, and only the payload field that matches the
     * adapter type is set.
     */
    private static class MacroMenu {
        private int id;
        private MacroKey macroKey;
        private MacroBurst macroBurst;
        private int page;
    }
}
