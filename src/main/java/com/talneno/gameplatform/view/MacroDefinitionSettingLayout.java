package com.talneno.gameplatform.view;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingFactory;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.profile.GamePadProfile;
import com.talneno.gameplatform.profile.KeyBoardProfile;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.KeySettingView;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.gameplatform.view.visitor.GetOnScreenKeyMappingsVisitor;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Overlay for editing the macro of keyMapping. Each step is a KeyView; views are grouped by key
 * code in keyViewMap and told apart by order. count is the number of steps, capped at 16.
 */
public class MacroDefinitionSettingLayout extends OnScreenAbsoluteLayout
        implements KeyView.KeyViewListener, MacroDefinitionSettingMenu.MacroDefinitionSettingMenuListener {

    private boolean isVisible = false;
    private int layoutWidth = 0;
    private int layoutHeight = 0;

    private KeyMapping keyMapping;
    private MacroDefinition macroDefinition;
    private Context context;
    private MacroDefinitionSettingMenu macroDefinitionSettingMenu;
    private KeySettingView settingView;
    private Map<Long, List<KeyView>> keyViewMap = new HashMap<>();
    private int count = 0;
    private KeyMappingProfile keyMappingProfile;
    private AddKeyPromptView addKeyPromptView;
    private KeyMapping parentKeyMapping;

    public MacroDefinitionSettingLayout(Context context,
                                        KeyMapping keyMapping,
                                        KeyMappingProfile keyMappingProfile) {
        super(context);

        this.context = context;
        // Edits a type-1 copy of the key; parentKeyMapping keeps the original to hand back on
        // cancel or save.
        this.keyMapping = KeyMappingFactory.getNormalKeyMapping(1, keyMapping);
        this.keyMappingProfile = keyMappingProfile;
        this.parentKeyMapping = keyMapping;
        initViews(context);
        initKeyViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("onMeasure", "width= " + getMeasuredWidth() + " height= " + getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Kept only when the bounds change; addKeyViews uses these to shift stored points.
        if (changed) {
            layoutWidth = r - l;
            layoutHeight = b - t;
        }

        Log.e("onLayout", "t = " + t + ", l = " + l + ", b = " + b + ", r = " + r + ", changed = " + changed);
    }

    @Override
    public void onKeyViewClicked(KeyView keyView) {
        final KeyMapping mapping =  keyView.getKeyMapping();
        settingView = new KeySettingView(context);
        settingView.setListener(new KeySettingView.KeySettingViewListener() {
            @Override
            public void onKeyMappingTypeChanged(int blockId, int newType, int order) {
                // Type 32 is ignored here and leaves the step unchanged.
                if (newType == 32) {
                    return;
                }
                convertKeyMapping(newType, order, mapping);
            }

            @Override
            public void onConfirmAndCopy(int blockId, int newType, int order) {

            }

            @Override
            public void onKeyViewDeleted(KeyMapping mapping, int order) {
                removeKeyView(mapping, order);
                // Renumbers the remaining steps so orders stay 1..n after a delete.
                updateKeyView();
            }

            @Override
            public void onCanceled() {

            }
        });
        settingView.showMacro();
        settingView.setKeyMapping(mapping, keyView.getOrder());
        settingView.show(true);
    }

    @Override
    public void onAdd() {
        // A new step's order is the incremented count, so orders run 1..16.
        if (count >= 16) {
            ToastView toastView = new ToastView(context);
            toastView.show(context.getString(R.string.error_macro_definitions_number_limit));
            return;
        }

        this.count++;
        // Steps fill two rows of 8, 66 dp apart. Count 3 gives x = 198 dp at mid-height; count 9
        // gives x = 66 dp, one spacing lower.
        int dx = Utils.dp2px(context, 66);
        int x = dx * count;
        int y = sizePoint.y / 2;

        if (count > 8) {
            x = dx * (count - 8);
            y = sizePoint.y / 2 + dx;
        }
        // The new step takes the code, name and image of the macro's own key.
        KeyMapping normalKeyMapping = KeyMappingFactory.getNormalKeyMapping(1);
        normalKeyMapping.setCode(keyMapping.getCode());
        normalKeyMapping.setName(keyMapping.getName());
        normalKeyMapping.setImage(keyMapping.getImage());
        addKeyView(normalKeyMapping, count, 0, x, y);
    }

    @Override
    public void onMacroTerminationKey() {
        addKeyPromptView = new AddKeyPromptView(context);
        addKeyPromptView.show(true);
    }

    @Override
    public void onDelete() {
        // 0 clears the termination key.
        macroDefinition.setEndKeyData(0L);
    }

    @Override
    public void onTriggerMode(int touchType) {
        macroDefinition.setTouchType(touchType);
    }

    @Override
    public void onCancel() {
        ApplicationContext.getInstance().getKeyBoardSetter().showKeySettingLayout(true, parentKeyMapping);
        show(false);
    }

    @Override
    public void onSave() {

        // Buttons are rebuilt from the views before validation, so a rejected save still updates
        // macroDefinition's buttons.
        List<KeyMapping> onScreenKeyMappings = getOnScreenKeyMappings();
        setButtons(onScreenKeyMappings);

        if (!Utils.isAddMacroAction(context, macroDefinition)) {
            return;
        }

        ApplicationContext.getInstance().setCurrentMacro(macroDefinition);

        // Returns to the key setting layout with a type-7 mapping of the parent key.
        KeyMapping keyMapping = KeyMappingFactory.getKeyMapping(7, parentKeyMapping);
        ApplicationContext.getInstance().getKeyBoardSetter().showKeySettingLayout(true, keyMapping);
        show(false);
    }

    /**
     * Acts only while the termination-key prompt is open. A null key, or one that
     * checkMacroTerminationKey rejects, keeps the prompt open.
     */
    public void addKeyView(KeyMapping keyMapping) {

        if (addKeyPromptView != null &&
                addKeyPromptView.isShown()) {

            if (keyMapping == null) {
                return;
            }

            if (!Utils.checkMacroTerminationKey(context, keyMapping, this.keyMapping)) {
                return;
            }

            macroDefinitionSettingMenu.setMacroTerminationKey(keyMapping);
            addKeyPromptView.show(false);

            macroDefinition.setEndKeyData(keyMapping.getCode());
        }
    }

    public void hideSettingView() {
        if (settingView != null &&
                settingView.isShown()) {
            settingView.show(false);
            // Cleared so the next click builds a fresh setting view.
            settingView = null;
        }
    }

    /**
     * Re-adds the stored definition for this key's code; does nothing if none is stored.
     */
    public void resetMacroDefinition() {
        MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
        if (macroDefinition == null) {
            return;
        }
        ApplicationContext.getInstance().addMacroDefinition(macroDefinition);
    }

    private void initViews(Context context) {
        macroDefinition = getMacroDefinition();
        macroDefinitionSettingMenu = new MacroDefinitionSettingMenu(context);
        macroDefinitionSettingMenu.setBackgroundResource(R.mipmap.menu_setting_bg);
        int viewWidth = macroDefinitionSettingMenu.getViewWidth();
        int viewHeight = macroDefinitionSettingMenu.getViewHeight();
        int screenWidth = sizePoint.x;
        int menuX = (screenWidth - Utils.dp2px(context, 333)) / 2;
        int menuY = Utils.dp2px(context, 113);
        AbsoluteLayout.LayoutParams menuLayoutParams =
                new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, menuX, menuY);
        addView(macroDefinitionSettingMenu, menuLayoutParams);

        // The list starts 10 px below the menu. Its height is capped at 800 px: screen 1080, menu
        // 200 gives y 210 and min(870, 800) = 800.
        int y = viewHeight + 10;
        int height = Utils.getScreenHeight(context) - y;
        height = Math.min(height, 800);
        macroDefinitionSettingMenu.init(this, menuLayoutParams, this, macroDefinition, y, height);
    }

    private void initKeyViews() {
        // Runs before the early returns so stale views are removed even when none are re-added.
        removeAllKeyViews();
        if (keyMappingProfile == null) {
            return;
        }

        if (keyMapping == null) {
            return;
        }

        if (!Utils.isKeyBoardAvailable()) {
            return;
        }

        // addKeyViews reads layoutWidth and layoutHeight, which only onLayout sets. They stay 0 if
        // no layout pass has run yet.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                addKeyViews();
            }
        }, 200);
    }

    private List<KeyMapping> getOnScreenKeyMappings() {
        // The visitor gets the gap between screen size and this view's measured size to convert
        // view positions.
        int offsetX = Utils.getScreenWidth() - getMeasuredWidth();
        int offsetY = Utils.getScreenHeight() - getMeasuredHeight();
        GetOnScreenKeyMappingsVisitor getOnScreenKeyMappingsVisitor = new GetOnScreenKeyMappingsVisitor(keyViewMap, offsetX, offsetY);
        return getOnScreenKeyMappingsVisitor.getKeyMappings();
    }

    private void addKeyViews() {
        // Stored points are in profile coordinates. With a 2400x1080 profile and a 2280x1080
        // layout, the offset is (120, 0), so (600, 500) is placed at (480, 500).
        int maxX = (int) keyMappingProfile.getWidth();
        int maxY = (int) keyMappingProfile.getHeight();

        measure(0, 0);
        int offsetX = maxX - layoutWidth;
        int offsetY = maxY - layoutHeight;

        List<Button> buttons = macroDefinition.getButtons();
        for (int i = 0; i < buttons.size(); i++) {

            Button button = buttons.get(i);

            // Only the first point of each button is used; the list must not be empty.
            Point point = button.getPointList().get(0);
            point = new Point(point.x - offsetX, point.y - offsetY);

            addKeyView(newKeyMapping(button), button.getFlag(), 0, point.x, point.y);
        }

        // Resumes numbering after the stored steps so onAdd continues from there.
        this.count = buttons.size();
    }

    private void addKeyView(KeyMapping keyMapping, int order, int autoOffsetY, int x, int y) {

        int size = Constants.NORMAL_SIZE;
        int innerSize = Constants.NORMAL_SIZE;
        int touchedSize = Constants.NORMAL_TOUCHED_SIZE;

        // These key codes are drawn with the larger special size
        long keyData = keyMapping.getCode();
        if (keyData == GamePadProfile.KEY_Joystick1 ||
                keyData == GamePadProfile.KEY_Joystick2 ||
                keyData == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1 ||
                keyData == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2) {
            size = Constants.SPECIAL_SIZE;
            innerSize = Constants.SPECIAL_SIZE;
            touchedSize = Constants.SPECIAL_TOUCHED_SIZE;
        }
        // Views are centred on (x, y), so the top-left corner is shifted by half the size.
        int w = size / 2;
        int h = innerSize / 2;
        AbsoluteLayout.LayoutParams layoutParams =
                new AbsoluteLayout.LayoutParams(size, innerSize, 0, 0);

        layoutParams.x = x - w;
        layoutParams.y = y - h;

        // Order is stored on both the mapping and the view; lookups match code plus order.
        keyMapping.setFlag(order);
        KeyView keyView = new KeyView(context);
        keyView.setOrder(order);
        keyView.init(this, layoutParams, this, keyMapping, touchedSize);

        // One code can appear in several steps, so each code maps to a list.
        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        if (keyViewList == null) {
            keyViewList = new ArrayList<>();
            keyViewMap.put(keyMapping.getCode(), keyViewList);
        }
        keyViewList.add(keyView);

        addView(keyView, layoutParams);
    }

    private void removeAllKeyViews() {
        List<KeyView> keyViewList = getKeyViewList();
        for (KeyView keyView : keyViewList) {
            removeView(keyView);
        }
        keyViewMap.clear();
    }

    private void removeKeyView(KeyMapping mapping, int order) {
        List<KeyView> keyViewList = keyViewMap.get(mapping.getCode());
        if (keyViewList == null) {
            return;
        }

        Iterator<KeyView> iterator = keyViewList.iterator();
        while (iterator.hasNext()) {
            KeyView keyView = iterator.next();
            if (keyView.getOrder() == order) {
                removeView(keyView);
                iterator.remove();
                // Decremented per removed view, keeping count in line with the views shown.
                count--;
            }
        }
    }

    public void updateKeyView() {
        List<KeyView> keyViewList = getKeyViewList();
        // Cleared first because addKeyView re-registers every view. New orders are 1..n in
        // keyViewMap's iteration order, with views of one code kept together.
        keyViewMap.clear();
        for (int i = 0; i< keyViewList.size(); i++) {
            KeyView keyView = keyViewList.get(i);
            removeView(keyView);
            Point point = keyView.getPoint();
            KeyMapping mapping = keyView.getKeyMapping();
            addKeyView(mapping, i + 1, 0, point.x, point.y);
        }
    }

    /**
     * A flat copy, so callers can remove views or clear the map while iterating.
     */
    private List<KeyView> getKeyViewList() {
        List<KeyView> keyViewList = new ArrayList<>();
        for (List<KeyView> onScreenKeyViewList : keyViewMap.values()) {
            keyViewList.addAll(onScreenKeyViewList);
        }
        return keyViewList;
    }

    private void setButtons(List<KeyMapping> keyMappingList) {
        List<Button> buttons = new ArrayList<>();
        for (KeyMapping keyMapping : keyMappingList) {
            buttons.add(keyMapping.getContent());
        }
        macroDefinition.setButtons(buttons);
    }

    private void convertKeyMapping(int type, int order, KeyMapping orgKeyMapping) {
        KeyView orgKeyView = getKeyView(orgKeyMapping.getCode(), order);
        // A step missing for this code and order is logged and left unchanged.
        if (orgKeyView == null) {
            Log.e("convertKeyMapping", "KeyView is null, code=" + orgKeyMapping.getCode() + ",order=" + order);
            return;
        }
        NormalKeyMapping keyMapping = KeyMappingFactory.getNormalKeyMapping(type, orgKeyMapping);
        // The converted mapping keeps the view's current on-screen position.
        keyMapping.setPosition(orgKeyView.getPoint());
        orgKeyView.setKeyMapping(keyMapping);
    }

    private KeyMapping newKeyMapping(Button item) {

        // The image lookup takes the code cut to int, while the mapping keeps the full long code.
        int keyCode = (int) item.getCode();
        Integer image = ApplicationContext.getInstance().getDeviceProfile().getKeyImage(keyCode);

        KeyMapping keyMapping = KeyMappingFactory.getKeyMapping(item.getAttribute(), item.getCode());
        keyMapping.setCode(item.getCode());
        keyMapping.setName(item.getName());
        keyMapping.setImage(image);
        keyMapping.setRadius(item.getRange());
        keyMapping.setSensitivity(item.getSensitivity());
        keyMapping.setSwipeRange(item.getSwipeRange());
        keyMapping.setSwipeDuring(item.getSwipeDuring());
        keyMapping.setFlag(item.getFlag());
        keyMapping.setInterval(item.getInterval());
        keyMapping.setDuring(item.getDuring());
        keyMapping.setOpposite(item.getOpposite());

        return keyMapping;
    }

    private KeyView getKeyView(long code, int index) {
        List<KeyView> keyViewList = keyViewMap.get(code);
        if (keyViewList == null) {
            return null;
        }
        for (KeyView keyView : keyViewList) {
            if (keyView.getOrder() == index) {
                return keyView;
            }
        }
        return null;
    }

    /**
     * Returns the stored definition, or a new, unstored one keyed to this code.
     */
    private MacroDefinition getMacroDefinition() {

        ApplicationContext context = ApplicationContext.getInstance();
        MacroDefinition macroDefinition = context.getMacroDefinition(keyMapping.getCode());
        if (macroDefinition != null) {
            return macroDefinition;
        }

        macroDefinition = new MacroDefinition();
        macroDefinition.setKeyData(keyMapping.getCode());
        return macroDefinition;
    }

    /**
     * Same rule as other overlays: calls must alternate true/false, or the window manager throws.
     */
    public void show(boolean show) {
        if (!show) {
            isVisible = false;
            windowManager.removeView(this);
        } else {
            windowManager.addView(this, layoutParams);
            isVisible = true;
        }
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }
}
