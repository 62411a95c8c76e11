/*
 * Lists games as a single-choice list, with a checked or unchecked icon on each row, and tracks
 * which row is selected. init inflates the layout, copies each Game's id and name into menuList,
 * binds that list to MenuListAdapter and selects row 0. Clicking a row moves the selection and
 * redraws the list. setSelected finds a row by game id. getPosition returns the selected row
 * index, which is also the index into the game list passed in, because the rows keep that list's
 * order. init must run before setSelected or getPosition, since it creates the adapter.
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

import com.talneno.gameplatform.entity.Game;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class GameConfigView extends AbsoluteLayout {
    private ListView listView;
    private ArrayList<Menu> menuList = new ArrayList<>();
    private MenuListAdapter adapter;
    private Context context;
    private SettingBox settingBox;
    private AbsoluteLayout.LayoutParams layoutParams;

    public GameConfigView(Context context) {
        super(context);
    }

    public void init(Context context, int width, int height, SettingBox settingBox, List<Game> menu) {
        this.context = context;
        this.settingBox = settingBox;

        View view = View.inflate(context, R.layout.binding_game_layout, null);
        layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(view, layoutParams);

        listView = (ListView) view.findViewById(R.id.lv_setting);
        // This sets the list's height directly to the given height, so the rows scroll inside that
        // height.
        listView.getLayoutParams().height = height;

        adapter = new MenuListAdapter(context, getMenu(menu));
        listView.setAdapter(adapter);

        // Row 0 starts selected, so getPosition returns 0 even when the list is empty.
        adapter.setSelectedPosition(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setSelectedPosition(i);
                // Invalidating makes the list redraw every row, so the old row drops its checked
                // icon and the new row gains it.
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * An id with no match leaves the selection unchanged. When ids repeat, the first match is
     * chosen.
     */
    public void setSelected(int id) {
        for (int i = 0; i < menuList.size(); i++) {
            if (menuList.get(i).id == id) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetInvalidated();
                break;
            }
        }
    }

    public int getPosition() {
        return adapter.getSelectedPosition();
    }

    private List<Menu> getMenu(List<Game> games) {
        // Clearing and refilling the same list lets getMenu return the list the adapter renders,
        // and setSelected searches that same list.
        menuList.clear();

        for (Game game : games) {
            Menu menu = new Menu();
            menu.id = game.getId();
            menu.name = game.getName();
            menuList.add(menu);
        }

        return menuList;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    private class Menu {
        private Integer id;
        private String name;
    }

    public static class MenuListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Menu> mMenuList;
        /**
         * The value is -1 until a row is chosen; init sets it to 0 straight away.
         */
        private int selectedPosition = -1;

        public MenuListAdapter(Context context, List<Menu> list) {
            this.mInflater = LayoutInflater.from(context);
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
            // A row's id is its position, not the game id.
            return position;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so the child views are looked up
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview, parent, false);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.textView = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Menu menu = mMenuList.get(position);
            holder.textView.setText(menu.name);

            if (position == 0) {
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_checked);
            }

            // Both branches set the icon, because a recycled row may still show the checked state
            // of the row it last displayed.
            if (selectedPosition == position) {
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_checked);
            } else {
                holder.imageView.setBackgroundResource(R.mipmap.settingbox_unchecked);
            }

            return convertView;
        }
    }
}
