/*
 * Hosts the macro settings screen: an inflated layout with a menu ListView on the left and, to its
 * right, one MacroContentSettingView built for the selected menu's type. Selecting a menu row
 * rebuilds the content view only when the type changes. The public check, sync, macroReceived,
 * hide and recordMacro calls all forward to the current content view. init must run after
 * construction and before any forwarding call, because contentSettingView stays null until init
 * calls setListViewItem(0). On keyboard devices the menu is cut to four entries, so list positions
 * and menu types no longer match.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.KeyConstants;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class MacroConfigView extends AbsoluteLayout {
    private Context context;
    private int width, height;
    private LayoutParams layoutParams;
    private MacroContentSettingView contentSettingView;
    private MacroProfile macroProfile;
    private int type = -1;

    /**
     * Only calls the superclass; every field stays unset until init is called.
     */
    public MacroConfigView(Context context) {
        super(context);
    }

    public void init(Context context, int width, int height, MacroProfile macroProfile) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.macroProfile = macroProfile;

        View view = View.inflate(context, R.layout.macro_setting_layout, null);
        layoutParams = new LayoutParams(width, height, 0, 0);
        addView(view, layoutParams);
        // listView is looked up inside the inflated layout, so macro_setting_layout must contain
        // an lv_setting ListView or setAdapter below throws.
        listView = view.findViewById(R.id.lv_setting);

        initMenuList();
        adapter = new MenuListAdapter(context, menuList);
        // Row 0 is marked selected up front to match the content view that setListViewItem(0)
        // opens at the end of init.
        adapter.setSelectedPosition(0);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.color.color_1F2122);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                setListViewItem(position);
            }
        });
        setListViewItem(0);
    }

    /**
     * Returns the content view's result: 0 when a platform page exists, or -1 after the
     * empty-platform toast has been shown.
     */
    public int check() {
        return contentSettingView.check();
    }

    /**
     * A nonzero check result is returned without syncing, so nothing is saved while the platform
     * page list is empty; otherwise the content view's own sync result is returned.
     */
    public int sync() {
        int result = check();
        if (result != 0) {
            return result;
        }
        return contentSettingView.sync();
    }

    public void macroReceived(List<KeyMapping> data) {
        contentSettingView.macroReceived(data);
    }

    public int hide() {
        return contentSettingView.hide();
    }

    public void recordMacro(List<MacroChildKey> macroChildKeys) {
        contentSettingView.recordMacro(macroChildKeys);
    }

    private ListView listView;
    private MenuListAdapter adapter;
    private List<Menu> menuList = new ArrayList<Menu>();

    private void setListViewItem(int position) {
        Menu menu = menuList.get(position);
        // The position indexes the current menuList, but the comparison uses the menu's type.
        // Because type starts at -1, the first call always builds a content view, and clicking the
        // menu that is already open does nothing.
        if (menu.type == type) return;
        this.type = menu.type;
        adapter.setSelectedPosition(position);
        // notifyDataSetInvalidated makes the list redraw, so getView applies the new selection
        // colors.
        adapter.notifyDataSetInvalidated();
        setContentView(menu);
    }

    /**
     * Only one content view exists at a time: the old one is removed and a fresh one is built from
     * macroProfile on each type change.
     */
    private void setContentView(Menu info) {
        if (contentSettingView != null) {
            removeView(contentSettingView);
        }
        int contentViewLeft = Utils.dp2px(context, 150);
        // The content area begins 150dp from the left, beside the menu list; for example, at 2x
        // density and a width of 1200 px it starts at 300 px and is 900 px wide.
        int contentWidth = width - contentViewLeft;
        contentSettingView = new MacroContentSettingView(context);
        contentSettingView.init(context, contentWidth, height, info.type, macroProfile);
        contentSettingView.setBackgroundResource(R.color.color_1A1A1A);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, contentViewLeft, 0);
        addView(contentSettingView, params);
    }

    /**
     * Types 0 to 7 match the branches in MacroContentSettingView.setting, which picks the sub-view
     * to build for each type.
     */
    private void initMenuList() {
        menuList.clear();
        Menu macroDefinition = new Menu();
        macroDefinition.type = 0;
        macroDefinition.name = getResources().getString(R.string.macro_definition);
        menuList.add(macroDefinition);

        Menu burst = new Menu();
        burst.type = 1;
        burst.name = getResources().getString(R.string.burst);
        menuList.add(burst);

        Menu trigger = new Menu();
        trigger.type = 2;
        trigger.name = getResources().getString(R.string.trigger);
        menuList.add(trigger);

        Menu rocker = new Menu();
        rocker.type = 3;
        rocker.name = getResources().getString(R.string.rocker);
        menuList.add(rocker);

        Menu exchangeRocker = new Menu();
        exchangeRocker.type = 4;
        exchangeRocker.name = getResources().getString(R.string.exchange_rocker);
        menuList.add(exchangeRocker);

        Menu keyMapping = new Menu();
        keyMapping.type = 5;
        keyMapping.name = getResources().getString(R.string.key_mapping);
        menuList.add(keyMapping);

        Menu platform = new Menu();
        platform.type = 6;
        platform.name = getResources().getString(R.string.platform);
        menuList.add(platform);

        Menu vibrationRegulation = new Menu();
        vibrationRegulation.type = 7;
        vibrationRegulation.name = getResources().getString(R.string.vibration_regulation);
        menuList.add(vibrationRegulation);

        // Device type 2 only offers a reduced set of menus
        if (ApplicationContext.getInstance().getDevice().getType() != KeyConstants.TYPE_KEY_BOARD) {
            return;
        }
        // Reached only when the device type equals KeyConstants.TYPE_KEY_BOARD. The list then
        // holds types 0, 1, 5 and 6 at positions 0 to 3, so tapping position 2, for example, opens
        // type 5, the key-mapping view.
        menuList.clear();
        menuList.add(macroDefinition);
        menuList.add(burst);
        menuList.add(keyMapping);
        menuList.add(platform);
    }

    /**
     * Shares the outer menuList, so clearing or refilling that list changes what the adapter
     * shows. It reads colors through the outer context field, which init sets before the adapter
     * is created.
     */
    private class MenuListAdapter extends BaseAdapter {
        private List<Menu> mMenuList;
        private LayoutInflater mInflater;

        private int selectedPosition = -1;

        public MenuListAdapter(Context context, List<Menu> list) {
            mInflater = LayoutInflater.from(context);
            this.mMenuList = list;
        }

        @Override
        public int getCount() {
            return mMenuList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its child views are cached in a
            // ViewHolder stored as the tag, while a reused row gets its holder back from that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview, parent, false);
                holder = new ViewHolder();
                holder.view = convertView;
                holder.imageView = convertView.findViewById(R.id.image);
                holder.textView = convertView.findViewById(R.id.text);
                holder.viewLine = convertView.findViewById(R.id.view_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Menu info = mMenuList.get(position);
            holder.textView.setText(info.name);
            holder.textView.setGravity(Gravity.CENTER);
            if (position == 0) {
                holder.view.setBackgroundResource(R.color.color_33383B);

            }
            // The selected row gets the highlight background and accent text color; every other
            // row gets the base background and white text.
            if (selectedPosition == position) {
                holder.view.setBackgroundResource(R.color.color_33383B);
                holder.textView.setTextColor(context.getColor(R.color.color_43A5AB));
            } else {
                holder.view.setBackgroundResource(R.color.color_1F2122);
                holder.textView.setTextColor(context.getColor(R.color.white));
            }
            // The icon and the separator line from item_listview are hidden for every menu row.
            holder.imageView.setVisibility(GONE);

            holder.viewLine.setVisibility(GONE);
            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    private static class ViewHolder {
        View view;
        ImageView imageView;
        TextView textView;
        View viewLine;
    }

    /**
     * type picks the content view to build and is compared in setListViewItem to skip reselecting
     * the open menu; name is the localized row label.
     */
    private static class Menu {
        private int type;
        private String name;
    }


}
