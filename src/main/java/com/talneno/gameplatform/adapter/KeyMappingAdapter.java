/*
 * Backs a ListView of macro key pairs, each an original key code and the code it maps to, with a
 * fixed header row at position 0. Key presses arrive through updateKeyMapping, which completes a
 * pending pair, selects an existing pair or starts a new one. Row taps also select a row, and both
 * paths report the position through onClicked. Every change to the pairs sends the current list,
 * header excluded, through onData. selectedPosition is shared by taps, key presses and
 * setSelectedPosition, and it decides which row is highlighted.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talneno.gameplatform.entity.MacroKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.NewGamePadProfile;
import com.talneno.gameplatform.view.ImageViewText;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class KeyMappingAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MacroKeyMapping> keyMappingList = new ArrayList<>();
    /**
     * Highlighted row, indexing keyMappingList with the header included; -1 means none.
     */
    private int selectedPosition = -1;
    private OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The header goes in first so stored pairs start at position 1. Each pair is added as a new
     * MacroKeyMapping, so later edits change the adapter's objects, not the caller's.
     */
    public KeyMappingAdapter(Context context, List<MacroKeyMapping> keyMappingList) {
        inflater = LayoutInflater.from(context);

        initData();

        for (MacroKeyMapping keyMapping : keyMappingList) {
            addMacroKeyMapping(keyMapping);
        }
    }

    @Override
    public int getCount() {
        return keyMappingList.size();
    }

    @Override
    public Object getItem(int position) {
        return keyMappingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        // View recycling: a new row caches its views in a ViewHolder tag, and a reused row reads
        // them back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_key_mapping, parent, false);

            viewHolder.keyMapping = view.findViewById(R.id.ll_key_mapping);
            viewHolder.originalKey = view.findViewById(R.id.tv_original_key);
            viewHolder.mappingKey = view.findViewById(R.id.tv_mapping_key);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if (position == selectedPosition) {
            viewHolder.keyMapping.setBackgroundResource(R.color.black);
        } else {
            viewHolder.keyMapping.setBackgroundResource(R.color.color_33383B);
        }

        // The listener is set again on every bind so it captures this row's position; tapping the
        // header at 0 does nothing.
        viewHolder.keyMapping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    return;
                }

                selectedPosition = position;

                onClicked(position);

                notifyDataSetChanged();
            }
        });

        MacroKeyMapping macroKeyMapping = keyMappingList.get(position);
        // The header row shows column titles instead of key images.
        if (macroKeyMapping.getKey() == -10) {
            viewHolder.originalKey.setMacroText(R.string.original_key);
            viewHolder.mappingKey.setMacroText(R.string.mapping_key);

            return view;
        }

        NewGamePadProfile gamePadProfile = new NewGamePadProfile();
        KeyMapping keyMapping = gamePadProfile.newKeyMapping(macroKeyMapping.getKey());
        viewHolder.originalKey.showMacro(keyMapping);

        // The mapping column is cleared first because a recycled view may still show another row's
        // key. It stays empty while the value is -1 (pending) or 0.
        viewHolder.mappingKey.setMacroText("");
        if (macroKeyMapping.getValue() > 0) {
            KeyMapping mapping = gamePadProfile.newKeyMapping(macroKeyMapping.getValue());
            viewHolder.mappingKey.showMacro(mapping);
        }

        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so the highlight changes only on the next redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * True when there are no pairs or the last pair has a mapping; false while a new pair waits
     * for its mapped key.
     */
    public boolean isLastComplete() {
        MacroKeyMapping keyMapping = getLast();
        if (keyMapping == null) {
            return true;
        }

        return keyMapping.getValue() != -1;

    }

    /**
     * Handles a key press in priority order. Example with [header, (160, -1)]: a code such as 29
     * completes the pair as (160, 29) and reports onData, while codes 1 to 4 are ignored while a
     * pair is pending. Once the last pair is complete, pressing 160 again finds it at position 1
     * and selects it. Pressing 161, which isOriginalKey accepts, adds (161, -1). Any other code is
     * ignored.
     */
    public void updateKeyMapping(int keyCode) {

        // Every press drops the current highlight first; only the existing-key branch sets a new
        // one.
        selectedPosition = -1;

        MacroKeyMapping keyMapping = getLast();
        if (keyMapping != null && keyMapping.getValue() == -1) {

            if (isNotMappingKey(keyCode)) {
                return;
            }

            keyMapping.setValue(keyCode);

            onData();

            notifyDataSetChanged();

            return;
        }

        int position = getPosition(keyCode);
        if (position != -1) {
            selectedPosition = position;

            onClicked(position);

            notifyDataSetChanged();

            return;
        }

        if (!isOriginalKey(keyCode)) {
            return;
        }

        MacroKeyMapping macroKeyMapping = new MacroKeyMapping(keyCode, -1);
        addMacroKeyMapping(macroKeyMapping);

        onData();

        notifyDataSetChanged();
    }

    /**
     * position indexes the full list, so 1 is the first pair.
     */
    public void delete(int position) {

        selectedPosition = -1;

        keyMappingList.remove(position);

        onData();

        notifyDataSetChanged();
    }

    /**
     * The limit counts pairs without the header. It is true only with 50 or more pairs and a last
     * pair that has neither key nor value -1, so a pending 50th pair still returns false.
     */
    public boolean isMax() {
        final int count = 50;
        if (keyMappingList.size() - 1 < count) {
            return false;
        }

        MacroKeyMapping macroKeyMapping = keyMappingList.get(keyMappingList.size() - 1);

        return macroKeyMapping.getKey() != -1 && macroKeyMapping.getValue() != -1;
    }

    private static class ViewHolder {
        private LinearLayout keyMapping;
        private ImageViewText originalKey;
        private ImageViewText mappingKey;
    }

    // The first row is a header marked by -10
    private void initData() {
        MacroKeyMapping macroKeyMapping = new MacroKeyMapping(-10, -10);
        keyMappingList.add(macroKeyMapping);
    }

    private void addMacroKeyMapping(MacroKeyMapping keyMapping) {
        MacroKeyMapping macroKeyMapping = new MacroKeyMapping(keyMapping.getKey(), keyMapping.getValue());
        keyMappingList.add(macroKeyMapping);
    }

    private int getPosition(int keyCode) {
        for (int i = 0; i < keyMappingList.size(); i++) {
            if (keyMappingList.get(i).getKey() == keyCode) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null when only the header is present.
     */
    private MacroKeyMapping getLast() {
        if (keyMappingList.size() == 1) {
            return null;
        }

        return keyMappingList.get(keyMappingList.size() - 1);
    }

    private void onClicked(int position) {
        if (listener != null) {
            listener.onClicked(position);
        }
    }

    /**
     * Sends a new list without the header. The entries are the adapter's own objects, so editing
     * them changes the adapter's data.
     */
    private void onData() {
        if (listener != null) {
            List<MacroKeyMapping> data = new ArrayList<>();

            for (MacroKeyMapping keyMapping : keyMappingList) {
                if (keyMapping.getKey() == -10) {
                    continue;
                }

                data.add(keyMapping);
            }

            listener.onData(data);
        }
    }

    /**
     * These codes cannot become the mapped value of a pending pair.
     */
    private boolean isNotMappingKey(int keyCode) {
        return keyCode == 1 || keyCode == 2 || keyCode == 3 || keyCode == 4;
    }

    /**
     * Only these codes can start a new pair.
     */
    private boolean isOriginalKey(int keyCode) {
        return keyCode == 160
                || keyCode == 161
                || keyCode == 162
                || keyCode == 163
                || keyCode == 164
                || keyCode == 165
                || keyCode == 166
                || keyCode == 167
                || keyCode == 168
                || keyCode == 169
                || keyCode == 171
                || keyCode == 170
                || keyCode == 211
                || keyCode == 212
                || keyCode == 209
                || keyCode == 210;
    }

    public interface OnClickListener {

        void onClicked(int position);

        void onData(List<MacroKeyMapping> data);
    }

}
