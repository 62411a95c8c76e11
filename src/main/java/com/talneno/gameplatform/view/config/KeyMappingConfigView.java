/*
 * Shows a selectable list of key-mapping types beside an explanation text, and reports the choice
 * to a SettingBox. init inflates the layout, builds the fixed menu list with addKeyViewMenuList
 * and sends row clicks to setKeyViewMenu. setMenu also goes through setKeyViewMenu, after finding
 * the entry by type code. setKeyViewMenu keeps mappingType, the highlighted row, the explanation
 * text and the setting box's extra button in step, and getType reads mappingType back. init must
 * run before setMenu or any click, because the list, adapter and text view are created there.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.keyboardsetter.R;

import java.util.ArrayList;

public class KeyMappingConfigView extends AbsoluteLayout {
    private Context context;
    private ListView listView;
    private AbsoluteLayout.LayoutParams layoutParams;
    private KeyViewMenuListAdapter adapter;
    private TextView contentView;
    private SettingBox settingBox;
    /**
     * -1 matches no menu type, so the first setKeyViewMenu call always goes through, and getType
     * returns -1 until an entry has been chosen.
     */
    private int mappingType = -1;
    /**
     * Filled once by addKeyViewMenuList and handed to the adapter as the same list, so a position
     * means the same entry in both.
     */
    private ArrayList<KeyViewMenu> keyViewMenuLists = new ArrayList<>();

    public KeyMappingConfigView(Context context) {
        super(context);
    }

    public void init(Context context, int width, int height, SettingBox settingBox) {
        this.context = context;
        this.settingBox = settingBox;
        // listWidth and listHeight are computed from the arguments, but the inflated layout is
        // placed at a fixed 1050 by 440 at the top-left corner.
        int listWidth = width / 2;
        int listHeight = height / 3;

        View view = View.inflate(context, R.layout.keyview_setting_layout, null);
        layoutParams = new AbsoluteLayout.LayoutParams(1050, 440, 0, 0);
        addView(view, layoutParams);

        listView = view.findViewById(R.id.lv_setting);
        contentView = view.findViewById(R.id.tv_content);
        adapter = new KeyViewMenuListAdapter(context, addKeyViewMenuList());
        listView.setAdapter(adapter);
        // Only highlights the first row; mappingType stays -1 and the text and setting button are
        // untouched until setKeyViewMenu runs.
        adapter.setSelectedPosition(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setKeyViewMenu(position);
            }
        });
    }

    /**
     * Linear search by type code, not by position. For example, type 4 is found at index 2 (right
     * rocker) and selected. If no entry has that type, nothing changes and the previous selection
     * stays.
     */
    public void setMenu(int type){
        for (int i = 0; i < keyViewMenuLists.size(); i++){
            KeyViewMenu keyViewMenu = keyViewMenuLists.get(i);
            if(keyViewMenu.type == type){
                setKeyViewMenu(i);
                return;
            }
        }
    }

    /**
     * position must be 0 to 9, or the list lookup throws. Selecting the entry whose type already
     * equals mappingType returns early, so clicking the current row again does nothing.
     */
    public void setKeyViewMenu(int position){
        KeyViewMenu keyViewMenu = keyViewMenuLists.get(position);
        if(mappingType == keyViewMenu.type){
            return;
        }
        mappingType = keyViewMenu.type;

        contentView.setText(keyViewMenu.content);
        adapter.setSelectedPosition(position);
        // Invalidating makes the list rebuild its rows, so getView moves the checked icon to the
        // new position.
        adapter.notifyDataSetInvalidated();
        // Entries flagged isShowRockerSettingBtn show the setting box's extra button, and all
        // others hide it.
        settingBox.showSettingBtn(keyViewMenu.isShowRockerSettingBtn);
        // Only the type 7 entry renames the setting button, to its menu name followed by "设置".
        // Other entries leave the button with the name it last had.
        if(keyViewMenu.type == 7){
            String name = keyViewMenu.menuName + "设置";
            settingBox.setSettingBtn(name);
        }
    }

    public int getType(){
        return this.mappingType;
    }

    /**
     * Appends ten entries in display order. Their type codes are neither ordered nor contiguous
     * (1, 2, 4, 16, 64, 3, 5, 6, 7, 10), so callers must identify entries by type, not by
     * position. The list is not cleared first, so each call appends ten more.
     */
    private ArrayList<KeyViewMenu> addKeyViewMenuList(){
        KeyViewMenu keyViewMenu1 = new KeyViewMenu();
        keyViewMenu1.content = getResources().getString(R.string.ordinary_touch_explain);
        keyViewMenu1.menuName = getResources().getString(R.string.ordinary_touch);
        keyViewMenu1.type = 1;
        keyViewMenuLists.add(keyViewMenu1);

        KeyViewMenu keyViewMenu2 = new KeyViewMenu();
        keyViewMenu2.content = getResources().getString(R.string.binding_left_rocker_explain);
        keyViewMenu2.menuName = getResources().getString(R.string.binding_left_rocker);
        keyViewMenu2.type = 2;
        // Types 2, 4, 3, 6 and 7 set this flag.
        keyViewMenu2.isShowRockerSettingBtn = true;
        keyViewMenuLists.add(keyViewMenu2);

        KeyViewMenu keyViewMenu3 = new KeyViewMenu();
        keyViewMenu3.content = getResources().getString(R.string.binding_right_rocker_explain);
        keyViewMenu3.menuName = getResources().getString(R.string.binding_right_rocker);
        keyViewMenu3.type = 4;
        keyViewMenu3.isShowRockerSettingBtn = true;
        keyViewMenuLists.add(keyViewMenu3);

        KeyViewMenu keyViewMenu4 = new KeyViewMenu();
        keyViewMenu4.content = getResources().getString(R.string.intelligent_rocker_explain);
        keyViewMenu4.menuName = getResources().getString(R.string.intelligent_rocker);
        keyViewMenu4.type = 16;
        keyViewMenuLists.add(keyViewMenu4);

        KeyViewMenu keyViewMenu5 = new KeyViewMenu();
        keyViewMenu5.content = getResources().getString(R.string.one_click_dual_use_explain);
        keyViewMenu5.menuName = getResources().getString(R.string.one_click_dual_use);
        keyViewMenu5.type = 64;
        keyViewMenuLists.add(keyViewMenu5);

        KeyViewMenu keyViewMenu6 = new KeyViewMenu();
        keyViewMenu6.content = getResources().getString(R.string.look_map_explain);
        keyViewMenu6.menuName = getResources().getString(R.string.look_map);
        keyViewMenu6.type = 3;
        keyViewMenu6.isShowRockerSettingBtn = true;
        keyViewMenuLists.add(keyViewMenu6);

        KeyViewMenu keyViewMenu7 = new KeyViewMenu();
        keyViewMenu7.content = getResources().getString(R.string.cancel_skill_release_explain);
        keyViewMenu7.menuName = getResources().getString(R.string.cancel_skill_release);
        keyViewMenu7.type = 5;
        keyViewMenuLists.add(keyViewMenu7);

        KeyViewMenu keyViewMenu8 = new KeyViewMenu();
        keyViewMenu8.content = getResources().getString(R.string.auxiliary_shooting_explain);
        keyViewMenu8.menuName = getResources().getString(R.string.auxiliary_shooting);
        keyViewMenu8.type = 6;
        keyViewMenu8.isShowRockerSettingBtn = true;
        keyViewMenuLists.add(keyViewMenu8);

        KeyViewMenu keyViewMenu9 = new KeyViewMenu();
        keyViewMenu9.content = getResources().getString(R.string.macro_definition);
        keyViewMenu9.menuName = getResources().getString(R.string.macro_definition);
        keyViewMenu9.type = 7;
        keyViewMenu9.isShowRockerSettingBtn = true;
        keyViewMenuLists.add(keyViewMenu9);

        KeyViewMenu keyViewMenu10 = new KeyViewMenu();
        keyViewMenu10.content = getResources().getString(R.string.delete_keys);
        keyViewMenu10.menuName = getResources().getString(R.string.delete_keys);
        keyViewMenu10.type = 10;
        keyViewMenuLists.add(keyViewMenu10);

        return keyViewMenuLists;
    }

    /**
     * One menu row: the explanation text shown in contentView, the row label, the type code
     * reported by getType, and whether the extra setting button is shown.
     */
    private class KeyViewMenu{
        private String content;
        private String menuName;
        private int type;
        private boolean isShowRockerSettingBtn;
    }

    public class KeyViewMenuListAdapter extends BaseAdapter{
        /**
         * -1 highlights no row until setSelectedPosition is called.
         */
        private int selectedPosition = -1;
        private LayoutInflater mInflater;
        private ArrayList<KeyViewMenu> mKeyViewMenuList;

        public KeyViewMenuListAdapter(Context context, ArrayList<KeyViewMenu> keyViewMenuList) {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            this.mInflater = LayoutInflater.from(context);
            this.mKeyViewMenuList = keyViewMenuList;
        }

        @Override
        public int getCount() {
            return mKeyViewMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mKeyViewMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        /**
         * Only stores the index. The caller must notify the adapter before visible rows redraw, as
         * setKeyViewMenu does.
         */
        public void setSelectedPosition(int position){
            selectedPosition = position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview, parent, false);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);
                holder.textView = convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            KeyViewMenu keyViewMenu = mKeyViewMenuList.get(position);
            holder.textView.setText(keyViewMenu.menuName);

            if(position == 0){
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_checked);
            }
            // Every row sets its background on each bind, so a recycled convertView never keeps a
            // stale check mark from another position.
            if(selectedPosition == position){
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_checked);
            }
            else{
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_unchecked);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's icon and label so a recycled row can be rebound without searching its children
     * again.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
