/*
 * Builds a floating five-slot menu bar for editing one macro's settings: add, termination key,
 * trigger mode, cancel and save. A tap reported by the MovableView base is split by its x position
 * into one of five equal slots. That highlights the slot and forwards to the matching listener
 * callback. The trigger-mode slot toggles the window height between minHeight and maxHeight,
 * revealing a ListView of the three trigger modes placed below minHeight. Picking a mode updates
 * the label, collapses the list and reports the index. The constructor runs before init, which
 * inflates the layout and then fills it from an existing MacroDefinition.
 */
package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class MacroDefinitionSettingMenu extends MovableView {
    private MacroDefinitionSettingMenuListener listener;
    private Context context;
    private RelativeLayout rlAdd;
    private RelativeLayout rlMacroTerminationKey;
    private RelativeLayout rlTriggerMode;
    private RelativeLayout rlCancel;
    private RelativeLayout rlSave;
    private KeyDisplayView macroTerminationKeyView;
    private ImageView ivTermination;
    private ImageView ivDelete;
    private ImageView ivTriggerMode;
    private TextView tvTriggerMode;
    private int viewWidth;
    private int viewHeight;
    private ListView listView;
    private int minHeight;
    private int maxHeight;
    /**
     * Tracks whether the window is expanded to maxHeight; it is flipped on every trigger-mode
     * toggle, so it must stay in step with layoutParams.height.
     */
    private boolean isListViewShown = false;
    /**
     * Filled once in the constructor. An item's position is the trigger-mode index passed to the
     * listener and read back from getTouchType, so order matters: 0 press, 1 loosen, 2
     * circulation.
     */
    private List<TriggerMode> triggerModeList = new ArrayList<TriggerMode>();
    private TriggerModeListAdapter adapter;

    public MacroDefinitionSettingMenu(Context context) {
        super(context);
        // The wrapped context is kept for inflating and string lookups. It must be assigned before
        // initTriggerModeList below, which reads this field.
        this.context = Utils.attachBaseContext(context);
        setBackgroundColor(Color.RED);
        // Five slots of 80 dp each, which gives 400 px at a density of 1; the inflated content is
        // sized to this.
        viewWidth = Utils.dp2px(context, 80) * 5;
        viewHeight = Utils.dp2px(context, 120);
        initTriggerModeList();
    }

    /**
     * Called once after construction. minHeight is the collapsed bar height and maxHeight is the
     * height with the trigger list open, so maxHeight should exceed minHeight or the list gets a
     * non-positive height.
     */
    public void init(ViewGroup parentView, AbsoluteLayout.LayoutParams layoutParams, MacroDefinitionSettingMenuListener listener, MacroDefinition macroDefinition, int minHeight, int maxHeight) {
        this.listener = listener;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        View view = View.inflate(context, R.layout.macro_definition_setting_menu, null);
        AbsoluteLayout.LayoutParams viewLayoutParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0);
        addView(view, viewLayoutParams);
        rlAdd = view.findViewById(R.id.rl_add);
        rlMacroTerminationKey = view.findViewById(R.id.rl_macro_termination_key);
        rlTriggerMode = view.findViewById(R.id.rl_trigger_mode);
        rlCancel = view.findViewById(R.id.rl_cancel);
        rlSave = view.findViewById(R.id.rl_save);
        macroTerminationKeyView = view.findViewById(R.id.macro_termination_key_view);
        ivTermination = view.findViewById(R.id.iv_menu_termination);
        ivTriggerMode = view.findViewById(R.id.iv_trigger_mode);
        tvTriggerMode = view.findViewById(R.id.tv_trigger_mode);

        ivDelete = view.findViewById(R.id.iv_macro_termination_key_delete);
        // Hidden until a termination key is set; its visibility is also the flag that
        // onMacroTerminationKeyViewClicked checks.
        ivDelete.setVisibility(View.GONE);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMacroTerminationKey();
                // The shown key is cleared before the listener is told, so the view is already
                // empty when onDelete runs.
                listener.onDelete();
            }
        });
        // Hands dragging and touch handling to MovableView; taps come back through
        // menuViewClicked, which uses the event's x to pick a slot.
        super.init(parentView, layoutParams, new MovableView.MovableViewListener() {
            @Override
            public void onMovableViewClicked(MotionEvent event) {
                menuViewClicked(event);
            }
        }, 0);
        listView = new ListView(context);
        // The list sits directly under the collapsed bar at y = minHeight and fills the extra
        // maxHeight - minHeight, so it is only visible while the window is expanded.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layoutParams.width, maxHeight - minHeight, 0, minHeight);
        addView(listView, lp);
        adapter = new TriggerModeListAdapter(context, triggerModeList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTriggerMode(position);
                // The list is only reachable while the window is expanded, so this toggle
                // collapses it after a pick.
                onTriggerModeViewClicked();
                listener.onTriggerMode(position); // 通知回调
            }
        });
        listView.setAdapter(adapter);
        // Runs last because it needs the views found above and the trigger labels.
        init(macroDefinition);

    }

    public void clearMacroTerminationKey() {
        ivTermination.setBackgroundResource(R.mipmap.menu_termination);
        macroTerminationKeyView.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
    }

    /**
     * Replaces the termination icon with a KeyDisplayView for the key and shows the delete icon,
     * which also stops further termination-slot taps from asking for a key until it is cleared.
     * The margins are written into the view's existing params, so the inflated layout must give it
     * MarginLayoutParams.
     */
    public void setMacroTerminationKey(KeyMapping keyMapping) {
        ivDelete.setVisibility(View.VISIBLE);
        ivTermination.setBackground(null);
        int borderWidth = Utils.dp2px(context, 20);
        int borderHeight = Utils.dp2px(context, 20);
        macroTerminationKeyView.init(keyMapping, 0, borderWidth, borderHeight);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) macroTerminationKeyView.getLayoutParams();
        layoutParams.leftMargin = Utils.dp2px(context, 55);
        layoutParams.topMargin = Utils.dp2px(context, 15);
        macroTerminationKeyView.setVisibility(View.VISIBLE);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    private void onAddViewClicked() {
        listener.onAdd();
    }

    private void onMacroTerminationKeyViewClicked() {
        // A visible delete icon means a key is already set, so the listener is only asked for a
        // new key when none is shown.
        if (ivDelete.getVisibility() != View.GONE) {
            return;
        }
        listener.onMacroTerminationKey();
    }

    /**
     * Chooses minHeight or maxHeight from the current flag using the inherited layoutParams, then
     * pushes the new size to parentView. The flag is flipped after the height is chosen, so it
     * describes the state just applied.
     */
    private void onTriggerModeViewClicked() {
        if (isListViewShown) {
            layoutParams.height = minHeight;
        } else {
            layoutParams.height = maxHeight;
        }
        isListViewShown = !isListViewShown;
        parentView.updateViewLayout(this, layoutParams);
    }

    private void onCancelViewClicked() {
        listener.onCancel();
    }

    private void onSaveViewClicked() {
        listener.onSave();
    }

    /**
     * An endKeyData of 0 means no termination key. If the key cannot be mapped, no termination key
     * is shown, but the trigger mode is still applied.
     */
    private void init(MacroDefinition macroDefinition) {
        if (macroDefinition == null) {
            return;
        }

        long endKeyData = macroDefinition.getEndKeyData();
        if (endKeyData != 0) {
            // The stored value is decoded back into a KeyEvent and looked up.
            KeyEvent keyEvent = new KeyEvent(endKeyData);
            KeyMapping keyMapping = Utils.getKeyMapping(keyEvent);
            if (keyMapping != null) {
                setMacroTerminationKey(keyMapping);
            }
        }

        // getTouchType is used directly as an index into triggerModeList, so it must be 0, 1 or 2.
        int triggerMode = macroDefinition.getTouchType();

        setTriggerMode(triggerMode);
    }

    /**
     * index must lie within triggerModeList (0 to 2), or List.get throws
     * IndexOutOfBoundsException.
     */
    private void setTriggerMode(int index) {
        TriggerMode triggerMode = triggerModeList.get(index);
        ivTriggerMode.setBackgroundResource(triggerMode.resId);
        tvTriggerMode.setText(triggerMode.name);
    }

    private void menuViewClicked(MotionEvent event) {
        // The bar width is split into five equal slots and each branch tests a slot's right edge.
        // Example: a width of 500 gives slots of 100, so x = 250 fails the first two tests and
        // lands in trigger mode. Integer division drops the remainder, so with a width of 503 an x
        // of 501 to 503 matches no branch.
        int width = layoutParams.width;
        width = width / 5;
        int x = (int) event.getX();

        if (x <= width) { // add
            // Each branch runs its action first, then sets the selection background on its own
            // slot and clears the other four, so after a handled tap exactly one slot is
            // highlighted.
            onAddViewClicked();
            rlAdd.setBackgroundResource(R.mipmap.menu_selection);
            rlMacroTerminationKey.setBackgroundResource(0);
            rlTriggerMode.setBackgroundResource(0);
            rlCancel.setBackgroundResource(0);
            rlSave.setBackgroundResource(0);
        } else if (x <= width * 2) { // macro termination key
            onMacroTerminationKeyViewClicked();
            rlAdd.setBackgroundResource(0);
            rlMacroTerminationKey.setBackgroundResource(R.mipmap.menu_selection);
            rlTriggerMode.setBackgroundResource(0);
            rlCancel.setBackgroundResource(0);
            rlSave.setBackgroundResource(0);
        } else if (x <= width * 3) { // TriggerMode
            onTriggerModeViewClicked();
            rlAdd.setBackgroundResource(0);
            rlMacroTerminationKey.setBackgroundResource(0);
            rlTriggerMode.setBackgroundResource(R.mipmap.menu_selection);
            rlCancel.setBackgroundResource(0);
            rlSave.setBackgroundResource(0);
        } else if (x <= width * 4) { // cancel
            onCancelViewClicked();
            rlAdd.setBackgroundResource(0);
            rlMacroTerminationKey.setBackgroundResource(0);
            rlTriggerMode.setBackgroundResource(0);
            rlCancel.setBackgroundResource(R.mipmap.menu_selection);
            rlSave.setBackgroundResource(0);
        } else if (x <= width * 5) { // save
            onSaveViewClicked();
            rlAdd.setBackgroundResource(0);
            rlMacroTerminationKey.setBackgroundResource(0);
            rlTriggerMode.setBackgroundResource(0);
            rlCancel.setBackgroundResource(0);
            rlSave.setBackgroundResource(R.mipmap.menu_selection);
        }
    }

    /**
     * Raw touch phases are left empty; all menu input arrives through the onMovableViewClicked
     * callback.
     */
    @Override
    protected void onActionDown(MotionEvent event) {
    }

    @Override
    protected void onActionMove(MotionEvent event) {
    }

    @Override
    protected void onActionUp(MotionEvent event) {
    }

    /**
     * Callbacks for the menu's actions. onTriggerMode receives the list position, which is also
     * the index that setTriggerMode uses.
     */
    public interface MacroDefinitionSettingMenuListener {
        void onAdd();

        void onMacroTerminationKey();

        void onTriggerMode(int index);

        void onCancel();

        void onSave();

        void onDelete();

    }

    /**
     * Clears first so that the list holds exactly these three entries.
     */
    private void initTriggerModeList() {
        triggerModeList.clear();
        TriggerMode triggerMode = new TriggerMode();
        triggerMode.name = context.getString(R.string.press_the_trigger);
        triggerMode.resId = R.mipmap.menu_press_the_trigger;
        triggerModeList.add(triggerMode);

        triggerMode = new TriggerMode();
        triggerMode.name = context.getString(R.string.loosen_the_trigger);
        triggerMode.resId = R.mipmap.menu_loosen_the_trigger;
        triggerModeList.add(triggerMode);

        triggerMode = new TriggerMode();
        triggerMode.name = context.getString(R.string.circulation_trigger);
        triggerMode.resId = R.mipmap.menu_circulation_trigger;
        triggerModeList.add(triggerMode);
    }


    // 定义一个自定义的 ViewHolder 类
    private static class ViewHolder {
        /**
         * Cached child views of one recycled row, stored as the row's tag so that getView skips
         * repeated lookups.
         */
        ImageView imageView;
        TextView textView;
    }

    private static class TriggerMode {
        /**
         * Drawable id set on ivTriggerMode when this mode is chosen.
         */
        private Integer resId;
        private String name;
    }

    /**
     * Keeps the menu's own triggerModeList reference instead of a copy, so that list's contents
     * are what the rows show.
     */
    public class TriggerModeListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<TriggerMode> mTriggerModeList;

        public TriggerModeListAdapter(Context context, List<TriggerMode> triggerModeList) {
            mInflater = LayoutInflater.from(context);
            mTriggerModeList = triggerModeList;
        }

        @Override
        public int getCount() {
            return mTriggerModeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTriggerModeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids because the list is fixed and not reordered here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and tagged with a ViewHolder; recycled rows reuse the stored
            // holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(androidx.transition.R.id.image);
                holder.textView = convertView.findViewById(androidx.media.R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TriggerMode triggerMode = mTriggerModeList.get(position);
            holder.textView.setText(triggerMode.name);
            // Rows show only the mode name. The icon is hidden and the background is cleared on
            // every bind, including for recycled rows.
            holder.imageView.setVisibility(View.GONE);
            convertView.setBackground(null);

            return convertView;
        }
    }

}
