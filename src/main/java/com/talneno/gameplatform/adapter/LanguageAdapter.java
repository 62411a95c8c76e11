/*
 * Serves a fixed list of language codes to a list view, with a check mark shown on one row.
 * LANGUAGES and NAMES line up by index, so adding a language means adding to both in the same
 * place. The selection is a position; selectItem(String) maps a code to its position and redraws.
 */
package com.talneno.gameplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

import java.util.Arrays;
import java.util.List;

/**
 * The languages the app offers, with a check on the chosen one. "" follows the system.
 */
public class LanguageAdapter extends BaseAdapter {

    /**
     * Index 0 is "", index 1 is "zh_CN", index 2 is "en_US"; the same index picks the label from
     * NAMES.
     */
    private static final List<String> LANGUAGES = Arrays.asList("", "zh_CN", "en_US");

    private static final int[] NAMES = {R.string.language_follow_system, R.string.language_zh_cn,
            R.string.language_en_us};

    private LayoutInflater inflater;
    /**
     * -1 means no row is checked.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LANGUAGES.size();
    }

    @Override
    public Object getItem(int position) {
        return LANGUAGES.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, so every row's text and check visibility are set again
            // below.
            convertView = inflater.inflate(R.layout.item_listview, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.text);
        ImageView imageView = convertView.findViewById(R.id.image);
        textView.setText(NAMES[position]);
        imageView.setBackgroundResource(R.mipmap.settingbox_checked);
        // INVISIBLE rather than GONE keeps the row layout the same whether or not it is checked.
        imageView.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void selectItem(String language) {
        // indexOf returns -1 for a code not in the list, which leaves every row unchecked; "en_US"
        // gives position 2.
        selectItem(LANGUAGES.indexOf(language));
    }

    public String getLanguage(int position) {
        return LANGUAGES.get(position);
    }
}
