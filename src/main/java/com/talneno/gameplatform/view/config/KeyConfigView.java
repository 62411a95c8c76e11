/*
 * Runs a two-pane key-mapping settings panel: a left list of top-level groups, a right list of the
 * chosen group's options, and a ContentSettingView placed beside them with the chosen option's
 * settings. init builds the whole menu tree once, filters it by level for the left list, and wires
 * clicks so that picking a group also picks its first option. showMacro and showSpecialSetting
 * swap in a different level filter and change layout flags, so they must run before setKeyMapping,
 * which searches the current list and preselects the entry matching the mapping. confirm then
 * writes the edited values back into that KeyMapping.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class KeyConfigView extends AbsoluteLayout {
    private Context context;
    private ListView listView;
    private ListView listViewSetting;
    private AbsoluteLayout.LayoutParams layoutParams;
    private ContentSettingView contentSettingView;
    private MacroAttributeView macroAttributeView;
    private KeyViewMenuListAdapter adapter;
    private KeyViewMenuListAdapter adapterSetting;
    private TextView contentView;
    private View lineView;
    private RelativeLayout macroDefinitionSetting ;

    /**
     * All three start at -1, meaning nothing is selected yet, so the first selection is never
     * mistaken for a repeat and skipped by the early returns in setKeyViewMenu and
     * setKeyViewMenuChildren.
     */
    private int mappingType = -1;
    private int keyViewMenuPosition = -1;
    private int mappingAttribute = -1;

    private KeyMapping keyMapping;
    private KeySettingBox settingBox;

    /**
     * Set only by showMacro and showSpecialSetting; setContentView reads both to size and place
     * the content pane, and confirm reads isMacroShows to decide whether macroAttributeView holds
     * values.
     */
    private boolean isMacroShows = false;
    private boolean isSpecial = false;

    private KeyViewMenu currentKeyViewMenu;
    /**
     * Every group ever built; level 0 groups appear in every left list, level 1 only in the normal
     * list, level 2 only in the macro list and level 3 only in the special list.
     */
    private List<KeyViewMenu> keyViewMenuAllList = new ArrayList<>();
    private List<KeyViewMenu> keyViewMenuList = new ArrayList<>();
    private int width;
    private int height;

    public KeyConfigView(Context context) {
        super(context);
    }

    /**
     * Must be called once after the constructor and before any other method, because every other
     * method uses the context, sizes and lists set here.
     */
    public void init(Context context, int width, int height, KeySettingBox settingBox) {
        this.context = context;
        this.settingBox = settingBox;
        this.width = width;
        this.height = height;

        View view = View.inflate(context, R.layout.key_setting_layout, null);

        layoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(view, layoutParams);

        listView = view.findViewById(R.id.lv_setting);
        listViewSetting = view.findViewById(R.id.lv_setting_view);
        contentView = view.findViewById(R.id.tv_content);
        // These lookups run on this layout rather than on the inflated view, which works only
        // because the inflated tree was added as a child just above.
        macroDefinitionSetting = findViewById(R.id.rl_macro_definition_setting);
        lineView = findViewById(R.id.view_line);
        macroDefinitionSetting.setVisibility(GONE);
        lineView.setVisibility(GONE);

        // Needs this.context set first, since building the menu resolves string resources through
        // it.
        initKeyViewMenuList();

        keyViewMenuList = getKeyViewMenuList();

        adapter = new KeyViewMenuListAdapter(context, keyViewMenuList, 1);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);//去除分割线
        listView.setBackgroundResource(R.color.color_1F2122);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setKeyViewMenu does nothing when the same group is clicked again, and the first
                // option is then skipped too if its attribute is already the active one, so repeat
                // clicks rebuild nothing.
                setKeyViewMenu(position);
                setKeyViewMenuChildren(0);

            }
        });
    }

    /**
     * contentSettingView exists only after an option has been selected, so this and confirm depend
     * on a prior selection.
     */
    public void setMacroTerminationKey(KeyMapping keyMapping) {
        contentSettingView.setMacroTerminationKey(keyMapping);
    }

    public void refreshMacro() {
        // Clearing the attribute defeats the repeat check in setKeyViewMenuChildren, forcing the
        // content pane to be rebuilt even when the same option is chosen again.
        mappingAttribute = -1;
        MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
        // The stored touch type is used directly as a child index of the current group; the macro
        // group's children are built in touch-type order 0, 1, 2, so touch type 2 selects the
        // circulation trigger, and a missing definition selects index 0.
        final int macroIndex = macroDefinition == null ? 0 : macroDefinition.getTouchType();
        setKeyViewMenu(keyViewMenuPosition);
        setKeyViewMenuChildren(macroIndex);
    }

    public void showMacro() {
        // With level 0 and 2 groups the macro list becomes touch, the level 2 binding rocker
        // group, cross screen and delete.
        keyViewMenuList = getMacroKeyViewMenuList();
        adapter = new KeyViewMenuListAdapter(context, keyViewMenuList, 1);
        // Only the row highlight moves to 0; keyViewMenuPosition and the right list are left as
        // they were until a group is selected.
        adapter.setSelectedPosition(0);
        listView.setAdapter(adapter);
        macroDefinitionSetting.setVisibility(VISIBLE);
        macroDefinitionSetting.setBackgroundResource(R.color.color_1F2122);
        lineView.setVisibility(VISIBLE);
        isMacroShows = true;
    }

    public void showSpecialSetting() {
        // Keeps rocker setting and delete, after the first kept group (touch) is dropped; the
        // right list is hidden, so only a group click can pick an option, and it always picks the
        // first.
        keyViewMenuList = getSpecialKeyViewMenuList();
        adapter = new KeyViewMenuListAdapter(context, keyViewMenuList, 1);
        adapter.setSelectedPosition(0);
        listView.setAdapter(adapter);
        listViewSetting.setVisibility(GONE);
        isSpecial = true;
    }

    public void confirm() {
        final int radius = contentSettingView.getRadius();
        final int sensitivity = contentSettingView.getSensitivity();
        final int opposite = contentSettingView.getOpposite();

        keyMapping.setRadius(radius);
        keyMapping.setSensitivity(sensitivity);
        keyMapping.setOpposite(opposite);
        // Cross-screen types reuse the radius and sensitivity controls as swipe range and swipe
        // duration, then fix radius and sensitivity; for example an entered radius of 300 gives a
        // swipe range of 300 and a stored radius of 150.
        if (Utils.isCrossScreen(mappingType)) {
            keyMapping.setSwipeRange(radius);
            keyMapping.setSwipeDuring(sensitivity);
            keyMapping.setRadius(150);
            keyMapping.setSensitivity(3);
        }

        // macroAttributeView is created in setKeyMapping only when isMacroShows is already true,
        // so this branch relies on showMacro having run first.
        if (isMacroShows) {
            final int interval = macroAttributeView.getInterval();
            final int during = macroAttributeView.getDuring();
            keyMapping.setInterval(interval);
            keyMapping.setDuring(during);
        }
    }

    public void setKeyMapping(KeyMapping keyMapping, int type) {
        this.keyMapping = keyMapping;

        // Runs against whichever left list is current, which is why showMacro or
        // showSpecialSetting has to come before this call.
        showKeyViewMenu();

        if (isMacroShows) {
            macroAttributeView = new MacroAttributeView(context);
            macroAttributeView.init(context, keyMapping, type, width, height);
            // Placed at the top-left at its own size; setContentView shifts the content pane down
            // by 82dp in macro mode to leave room above it.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
            addView(macroAttributeView, layoutParams);
        }
    }

    public void showKeyViewMenu() {
        // Groups are scanned in list order and the first option whose attribute matches wins; if
        // none matches, nothing is selected and no content pane is built. For example a mapping of
        // type 8 maps to attribute 1, which is the touch group's first option.
        final int attribute = getKeyMappingType();
        outer:
        for (int i = 0; i < keyViewMenuList.size(); i++) {
            KeyViewMenu keyViewMenu = keyViewMenuList.get(i);
            for (int j = 0; j < keyViewMenu.childrenList.size(); j++) {
                KeyViewMenu children = keyViewMenu.childrenList.get(j);
                if (children.attribute == attribute) {
                    setKeyViewMenu(i);
                    setKeyViewMenuChildren(j);
                    break outer;
                }
            }
        }
    }

    public int getType() {
        return mappingType;
    }

    public int getAttribute() {
        return mappingAttribute;
    }

    private void setKeyViewMenu(int position) {
        // The lookup comes before the repeat check, so an out-of-range position throws even when
        // it equals the current one.
        KeyViewMenu keyViewMenu = keyViewMenuList.get(position);
        if (keyViewMenuPosition == position) return;
        keyViewMenuPosition = position;

        currentKeyViewMenu = keyViewMenu;
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetInvalidated();

        // Each group change gets a fresh level 2 adapter over that group's options, and the right
        // list's click handler is re-registered with it.
        adapterSetting = new KeyViewMenuListAdapter(context, keyViewMenu.childrenList, 2);

        listViewSetting.setAdapter(adapterSetting);
        listViewSetting.setDividerHeight(0);//去除分割线
        listViewSetting.setBackgroundResource(R.color.color_1A1A1A);
        listViewSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setKeyViewMenuChildren(position);
            }
        });
    }

    private void setKeyViewMenuChildren(int position) {
        KeyViewMenu children = currentKeyViewMenu.childrenList.get(position);
        if (children.level == 3) {
            children = children.childrenList.get(0);
        }
        // Reselecting the active attribute returns before the type, the content pane or the
        // right-list highlight change.
        if (mappingAttribute == children.attribute) return;

        // For most options type and attribute are equal, but macro options keep type 7 with an
        // attribute derived from the touch type, so both values are stored.
        mappingType = children.type;
        mappingAttribute = children.attribute;

        setContentView(children);
        adapterSetting.setSelectedPosition(position);
        adapterSetting.notifyDataSetInvalidated();
    }

    private void setContentView(KeyViewMenu keyViewMenu) {
        // Only one content pane is kept; the old one is removed before a new one is added.
        if (null != contentSettingView) removeView(contentSettingView);

        // Each list column is 110dp wide and the macro settings bar is 82dp tall. In normal mode
        // two columns are visible, so the pane is 220dp narrower and starts at x = 220dp; in
        // special mode only the left column shows, so it is 110dp narrower and starts at 110dp.
        int left = Utils.dp2px(context, 110);
        int top = Utils.dp2px(context, 82);
        int width = this.width;
        int height = this.height;
        if (isSpecial) {
            width -= left;
        } else {
            // Subtracts twice the single column width before left itself is doubled below; at a
            // density of 2 and a width of 1000px this gives a 560px pane at x = 440px.
            width -= 2 * left;
        }
        if (isMacroShows) {
            height -= top;
        } else {
            top = 0;
        }
        if (!isSpecial) {
            left *= 2;
        }

        contentSettingView = new ContentSettingView(context);
        contentSettingView.init(context, keyMapping, keyViewMenu.type, keyViewMenu.attribute, width, height, isMacroShows);
        contentSettingView.setContent(keyViewMenu.content);
        contentSettingView.setBackgroundResource(R.color.color_33383B);

        // The layout params use the full panel size, while the reduced width and height are passed
        // only to the pane's init.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(this.width, this.height, left, top);
        addView(contentSettingView, layoutParams);
    }

    private int getKeyMappingType() {
        // Type 8 is shown under ordinary touch (attribute 1); any other type except 7 is returned
        // unchanged because regular options use their type as their attribute.
        final int type = keyMapping.getType();
        if (type == 8) return 1;
        if (type != 7) return type;

        MacroDefinition macroDefinition = getMacroDefinition();
        // Macro mappings (type 7) derive the attribute from the stored touch type, defaulting to
        // touch type 0, exactly as newMacroChildren does, so the search in showKeyViewMenu can
        // find them.
        if (null == macroDefinition) return Utils.getMacroAttribute(type, 0);

        return Utils.getMacroAttribute(type, macroDefinition.getTouchType());
    }

    private MacroDefinition getMacroDefinition() {
        return ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
    }

    private void initKeyViewMenuList() {
        keyViewMenuAllList.clear();
        List<KeyViewMenu> listList = null;

        // 触屏
        listList = new ArrayList<>();
        listList.add(newChildren(1, R.string.ordinary_touch, R.string.ordinary_touch_explain));
        listList.add(newChildren(16, R.string.intelligent_rocker, R.string.intelligent_rocker_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.touch, 0, listList));

        // 摇杆
        listList = new ArrayList<>();
        listList.add(newChildren(2, R.string.binding_left_rocker, R.string.binding_left_rocker_explain));
        listList.add(newChildren(4, R.string.binding_right_rocker, R.string.binding_right_rocker_explain));
        // The binding rocker group exists twice: the level 1 copy for the normal list, and the
        // level 2 copy below, which adds left rocker monopolizes for the macro list.
        keyViewMenuAllList.add(newKeyViewMenu(R.string.binding_rocker, 1, listList));

        listList = new ArrayList<>();
        listList.add(newChildren(2, R.string.binding_left_rocker, R.string.binding_left_rocker_explain));
        listList.add(newChildren(4, R.string.binding_right_rocker, R.string.binding_right_rocker_explain));
        listList.add(newChildren(9, R.string.left_rocker_monopolizes, R.string.left_rocker_monopolizes_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.binding_rocker, 2, listList));

        listList = new ArrayList<>();
        listList.add(newChildren(64, R.string.one_click_dual_use, R.string.one_click_dual_use_explain));
        listList.add(newChildren(3, R.string.look_map, R.string.look_map_explain));
        listList.add(newChildren(6, R.string.auxiliary_shooting, R.string.auxiliary_shooting_explain));
        listList.add(newChildren(5, R.string.cancel_skill_release, R.string.cancel_skill_release_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.customization, 1, listList));

        // 宏定义
        listList = new ArrayList<>();
        listList.add(newMacroChildren(0, R.string.press_the_trigger));
        listList.add(newMacroChildren(1, R.string.loosen_the_trigger));
        listList.add(newMacroChildren(2, R.string.circulation_trigger));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.macro_definition, 1, listList));

        // 跨屏
        listList = new ArrayList<>();
        listList.add(newChildren(21, R.string.up, R.string.up_explain));
        listList.add(newChildren(22, R.string.down, R.string.down_explain));
        listList.add(newChildren(23, R.string.left, R.string.left_explain));
        listList.add(newChildren(24, R.string.right, R.string.right_explain));
        listList.add(newChildren(25, R.string.upper_left, R.string.upper_left_explain));
        listList.add(newChildren(26, R.string.upper_right, R.string.upper_right_explain));
        listList.add(newChildren(27, R.string.lower_left, R.string.lower_left_explain));
        listList.add(newChildren(28, R.string.lower_right, R.string.lower_right_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.cross_screen, 2, listList));

        listList = new ArrayList<>();
        listList.add(newChildren(32, R.string.rocker_setting, R.string.rocker_setting_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.rocker_setting, 3, listList));

        // 移除
        listList = new ArrayList<>();
        listList.add(newChildren(10, R.string.delete_keys, R.string.delete_keys_explain));
        keyViewMenuAllList.add(newKeyViewMenu(R.string.delete, 0, listList));
    }

    private List<KeyViewMenu> getKeyViewMenuList() {
        List<KeyViewMenu> list = new ArrayList<>();
        KeyViewMenu keyViewMenu;
        for (int i = 0; i < keyViewMenuAllList.size(); i++) {
            keyViewMenu = keyViewMenuAllList.get(i);
            // Keeps level 0 and 1 groups in build order: touch, binding rocker, customization,
            // macro definition, delete.
            if (keyViewMenu.level != 0 && keyViewMenu.level != 1) continue;
            list.add(keyViewMenu);
        }
        return list;
    }

    private List<KeyViewMenu> getMacroKeyViewMenuList() {
        List<KeyViewMenu> list = new ArrayList<>();
        KeyViewMenu keyViewMenu;
        for (int i = 0; i < keyViewMenuAllList.size(); i++) {
            keyViewMenu = keyViewMenuAllList.get(i);
            if (keyViewMenu.level != 0 && keyViewMenu.level != 2) continue;
            list.add(keyViewMenu);
        }
        return list;
    }

    private List<KeyViewMenu> getSpecialKeyViewMenuList() {
        List<KeyViewMenu> list = new ArrayList<>();
        KeyViewMenu keyViewMenu;
        for (int i = 0; i < keyViewMenuAllList.size(); i++) {
            keyViewMenu = keyViewMenuAllList.get(i);
            if (keyViewMenu.level != 0 && keyViewMenu.level != 3) continue;
            list.add(keyViewMenu);
        }
        // Removes the first kept group, which is touch, because it is built first.
        list.remove(0);
        return list;
    }

    private KeyViewMenu newKeyViewMenu(int name, int level, List<KeyViewMenu> childrenList) {
        KeyViewMenu headerLevel = new KeyViewMenu();
        headerLevel.name = context.getString(name);
        headerLevel.level = level;
        headerLevel.childrenList = childrenList;
        return headerLevel;
    }

    private KeyViewMenu newMacroChildren(int type, int name) {
        // Every macro option has type 7, an attribute derived from its touch type, and the same
        // explanation text.
        return newChildren(7, Utils.getMacroAttribute(7, type), name, R.string.macro_definition_explain);
    }

    private KeyViewMenu newChildren(int type, int name, int content) {
        // Attribute equals type here, which getKeyMappingType relies on when it returns a
        // non-macro type unchanged.
        return newChildren(type, type, name, content);
    }

    private KeyViewMenu newChildren(int type, int attribute, int name, int content) {
        KeyViewMenu headerLevel = new KeyViewMenu();
        headerLevel.name = context.getString(name);
        headerLevel.content = context.getString(content);
        headerLevel.attribute = attribute;
        headerLevel.type = type;
        return headerLevel;
    }

    private static class ViewHolder {
        View view;
        ImageView imageView;
        TextView textView;
        View viewLine;
    }

    /**
     * Serves as both a group (name, level, childrenList) and an option (name, content, type,
     * attribute); fields a builder does not set keep their Java defaults.
     */
    private static class KeyViewMenu {
        private String name;
        private String content;
        private int type;
        private int level;
        private int attribute;
        private List<KeyViewMenu> childrenList;
    }

    /**
     * Level 1 is used for the group list and level 2 for the option list; the level only picks the
     * background color of unselected rows.
     */
    public class KeyViewMenuListAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private List<KeyViewMenu> mKeyViewMenuList;
        private LayoutInflater mInflater;
        private int mLevel = 0;

        public KeyViewMenuListAdapter(Context context, List<KeyViewMenu> keyViewMenuList, int level) {
            mInflater = LayoutInflater.from(context);
            mKeyViewMenuList = keyViewMenuList;
            mLevel = level;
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
            return position;
        }

        /**
         * Only records the index; callers must notify the adapter afterwards, as setKeyViewMenu
         * and setKeyViewMenuChildren do, for rows to repaint.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through a ViewHolder stored in the view's tag, so every property
            // that varies by row is set again on each call.
            if (null == convertView) {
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
            KeyViewMenu keyViewMenu = mKeyViewMenuList.get(position);

            holder.textView.setText(keyViewMenu.name);

            if (position == 0) holder.view.setBackgroundResource(R.color.color_33383B);
            // Both branches set background and text color, so a recycled row never keeps the
            // highlight of the row it last showed.
            if (selectedPosition == position) {
                holder.view.setBackgroundResource(R.color.color_33383B);
                holder.textView.setTextColor(context.getColor(R.color.color_43A5AB));
            } else {
                holder.view.setBackgroundResource(mLevel == 1 ? R.color.color_1F2122 : R.color.color_1A1A1A);
                holder.textView.setTextColor(context.getColor(R.color.white));
            }

            // The icon and the divider line of the row layout are always hidden in this panel.
            holder.imageView.setVisibility(View.GONE);
            holder.viewLine.setVisibility(View.GONE);

            return convertView;
        }
    }

}
