/*
 * Shows an on-screen layer for creating and editing key-mapping profiles: it loads a profile,
 * places KeyView children for its mappings, adds a view when a key press is reported, converts
 * views between normal, composed, delayed-composed and macro mappings, and saves, uploads, binds
 * or deletes profiles through KeyBoardSetter. keyViewMap, which maps each key code to its views,
 * is the state that every add, remove, update and conversion path reads and rewrites.
 * KeyMappingMap, isOperationKeyView and keyMappingReplication together decide whether a reported
 * key press is ignored, copied or added as a new view. show(true) adds the layer and registers for
 * profile events, and setKeyMappingProfile builds the views 200 ms after it is called.
 */
package com.talneno.gameplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.KeyBoardSetter;
import com.talneno.gameplatform.entity.Button;
import com.talneno.gameplatform.entity.DataBean;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.entity.Game;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.entity.User;
import com.talneno.gameplatform.http.RetrofitClient;
import com.talneno.gameplatform.http.RxScheduler;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.KeyMappingProfileManager;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.mapping.ComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.DelayedComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingFactory;
import com.talneno.gameplatform.key.mapping.MacroDefinitionKeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.key.mapping.converter.KeyMappingTypeConvertHandler;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.profile.GamePadProfile;
import com.talneno.gameplatform.profile.KeyBoardProfile;
import com.talneno.gameplatform.util.ToastUtil;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.config.EditProfileNameView;
import com.talneno.gameplatform.view.config.GameSettingView;
import com.talneno.gameplatform.view.config.MessageBox;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.gameplatform.view.config.SaveProfileMessageBox;
import com.talneno.gameplatform.view.visitor.AddKeyViewsVisitor;
import com.talneno.gameplatform.view.visitor.GetOnScreenKeyMappingsVisitor;
import com.talneno.gameplatform.view.visitor.KeyViewConfigVisitor;
import com.talneno.keyboardsetter.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * config KeyViews when creating OR editing one KeyPosition Profile
 */
@SuppressLint("ViewConstructor")
public class KeySettingLayout extends OnScreenAbsoluteLayout
        implements KeyView.KeyViewListener, KeyMapSettingMenu.KeyMapSettingMenuListener, KeyMappingProfileManager.KeyMappingProfileManagerListener, KeyMappingTypeConvertHandler {

    /**
     * Profile being edited; when null, save and upload show a "no page selected" toast and delete
     * does nothing.
     */
    private KeyMappingProfile keyMappingProfile;
    /**
     * Set only by show(), so isShown() reports whether this layer was added to the window manager
     * rather than the normal View visibility state.
     */
    private boolean isVisible = false;

    /**
     * Width and height recorded in onLayout when the bounds change; both stay 0 until the first
     * changed layout pass.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;

    /**
     * Key code to its views: one view for normal and macro mappings, several for composed
     * mappings. The update and conversion methods treat element 0 as the main view.
     */
    private Map<Long, List<KeyView>> keyViewMap = new HashMap<>();
    /**
     * Holds at most the last key code added through updateKeyViewOfCode (it is cleared before each
     * put), so repeated reports of that same key are ignored until removeRepeatReport drops it.
     */
    private Map<Long, KeyMapping> KeyMappingMap = new HashMap<>();

    /**
     * Filled asynchronously by initGame; stays empty until the response arrives and is reset to
     * empty on a request error. It is handed to GameSettingView on upload.
     */
    private List<Game> gameList = new ArrayList<>();

    private KeyMapSettingMenu keyMapSettingMenu;
    private KeyViewConfigVisitor keyViewConfigVisitor;
    private MacroDefinitionSettingLayout macroDefinitionSettingLayout;
    private AddKeyPromptView addKeyPromptView;
    private Context context;
    private KeyBoardSetter keyBoardSetter;
    /**
     * While true, updateKeyViewOfCode adds no view; set around addKeyViews and after a key view is
     * clicked, cleared by the remove, update, reset and replication paths.
     */
    private boolean isOperationKeyView = false;
    /**
     * Mapping whose settings are copied onto the next pressed key after replication(); when it is
     * null and the prompt is showing, the next press becomes the macro termination key instead.
     */
    private KeyMapping keyMappingReplication;
    /**
     * Mapping of the last clicked key view; resetMacroDefinition reads it, so a key view must have
     * been clicked first.
     */
    private KeyMapping currentKeyMapping;

    /**
     * The wrapped context from Utils.attachBaseContext is used for every child view and dialog;
     * initViews then builds the menu and starts the game-list request, which needs ActivityManager
     * to hold an activity.
     */
    public KeySettingLayout(Context context, KeyBoardSetter keyBoardSetter) {
        super(context);
        this.context = Utils.attachBaseContext(context);
        this.keyBoardSetter = keyBoardSetter;
        initViews();
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Log.d("onMeasure", "width= " + width + " height= " + height);
    }

    /**
     * The size is updated only on a changed pass; for example l=0, r=2400, t=0, b=1080 stores 2400
     * x 1080.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            layoutWidth = (r - l);
            layoutHeight = (b - t);
        }
        Log.e("onLayout", "t = " + t + ", l = " + l + ", b = " + b + ", r = " + r + ", changed = " + changed);
    }

    /**
     * set up basic view.
     */
    private void initViews() {
        initMenu();
        initGame();
    }

    /**
     * Builds a new menu each call; updateMenu and showKeySettingLayout(true) call it again after
     * removing or dropping the old one.
     */
    private void initMenu() {
        // set virtual Key map menu, e.g.,Map or Config icon hoverer
        keyMapSettingMenu = new KeyMapSettingMenu(context);
        keyMapSettingMenu.setBackgroundResource(R.mipmap.menu_setting_bg);
        int width = keyMapSettingMenu.getViewWidth();
        int height = keyMapSettingMenu.getViewHeight();
        // Centers a 333 dp wide span on the inherited sizePoint width; for a 2400 px width and 333
        // dp = 999 px, menuX = (2400 - 999) / 2 = 700.
        int menuX = (sizePoint.x - Utils.dp2px(context, 333)) / 2;
        int menuY = Utils.dp2px(context, 113);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, menuX, menuY);
        addView(keyMapSettingMenu, params);

        // Bound passed to the menu: screen height minus menu height plus a 10 px margin, capped at
        // 800; for a 1080 px screen and a 200 px menu, min(870, 800) = 800.
        int y = Math.min(Utils.getScreenHeight(context) - (height + 10), 800);
        keyMapSettingMenu.init(this, params, this, height + 10, y);
    }


    /**
     * Requests the game list; the compose and as helpers choose the threads and tie the
     * subscription to the activity lifecycle.
     */
    @SuppressLint("CheckResult")
    private void initGame() {
        ComponentActivity activity = ActivityManager.getInstance().getActivity();
        RetrofitClient.getInstance().getApi().getGameList()
                .compose(RxScheduler.Flo_io_main())
                .as(RxScheduler.bindLifecycleDestroy(activity.getLifecycle()))
                .subscribe(new Consumer<DataBean<List<Game>>>() {
                    @Override
                    public void accept(DataBean<List<Game>> listDataBean) throws Exception {
                        // A code of 0 replaces gameList with the returned data; any other code
                        // only logs the message and keeps the previous list.
                        if (listDataBean.getCode() == 0) {
                            gameList = (listDataBean.getData());
                        } else {
                            Log.e("getBindGame", "error msg=" + listDataBean.getMsg());
                        }
                    }
                }, e -> {
                    gameList = new ArrayList<>();
                });
    }

    /**
     * Places the profile's mappings; the offset is the profile's recorded size minus this layout's
     * size. For example, a 2400 px profile width in a 2300 px layout gives offsetX = 100, which
     * the visitor applies when positioning views.
     */
    private void addKeyViews() {
        Log.e("addKeyViews", "start");
        int width = (int) keyMappingProfile.getWidth();
        int height = (int) keyMappingProfile.getHeight();
        measure(0,0);
        int offsetX = width - layoutWidth;
        int offsetY = height - layoutHeight;
        new AddKeyViewsVisitor().addKeyViews(this, offsetX, offsetY, keyMappingProfile.getKeyMappings());
    }

    /**
     * Reverse of addKeyViews: it reads the current views in keyViewMap and builds mappings using
     * the offset between the screen size and this view's measured size. Create, save and upload
     * all use the result.
     */
    private List<KeyMapping> getOnScreenKeyMappings() {
        int offsetX = Utils.getScreenWidth() - getMeasuredWidth();
        int offsetY = Utils.getScreenHeight() - getMeasuredHeight();
        GetOnScreenKeyMappingsVisitor visitor = new GetOnScreenKeyMappingsVisitor(keyViewMap, offsetX, offsetY);
        return visitor.getKeyMappings();
    }

    /**
     * Clears all views and macros before anything else, so a null profile or an unavailable
     * keyboard leaves an empty layer with no macros loaded.
     */
    public void setKeyMappingProfile(KeyMappingProfile keyMappingProfile) {
        removeAllKeyViews();
        this.keyMappingProfile = keyMappingProfile;
        ApplicationContext.getInstance().removeMacros();
        if (this.keyMappingProfile == null) {
            return;
        }
        if (!Utils.isKeyBoardAvailable()) {
            return;
        }
        ApplicationContext.getInstance().setMacros(keyMappingProfile.getMacros());
        // adapt the profile to the current screen and device
        Device device = ApplicationContext.getInstance().getDevice();
        this.keyMappingProfile.setWidth(Utils.getScreenWidth());
        this.keyMappingProfile.setHeight(Utils.getScreenHeight());
        this.keyMappingProfile.setProject(device.getProjectCoding());
        this.keyMappingProfile.setDeviceProtocol(device.getProtocolVersion());
        this.keyMappingProfile.setPhoneName(Utils.getDeviceBrand());
        Utils.setType(this.keyMappingProfile, device.getType());
        ApplicationContext.getInstance().getKeyMappingProfileManager().updateProfile(this.keyMappingProfile);
        // Views are built 200 ms later; the flag is raised around addKeyViews so that
        // updateKeyViewOfCode calls made during the build return without adding a view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyMappingMap.clear();
                isOperationKeyView = true;
                addKeyViews();
                isOperationKeyView = false;
            }
        }, 200L);
    }

    /**
     * Flattens every code's views in HashMap iteration order, so callers must not rely on any
     * particular order.
     */
    public List<KeyView> getKeyViewList() {
        List<KeyView> keyViewList = new ArrayList<>();
        for (List<KeyView> keyViews : keyViewMap.values()) {
            keyViewList.addAll(keyViews);
        }
        return keyViewList;
    }

    /**
     * Removes every child KeyView and clears both maps; the menu stays.
     */
    public void removeAllKeyViews() {
        for (KeyView key : getKeyViewList()) {
            removeView(key);
        }
        keyViewMap.clear();
        KeyMappingMap.clear();
    }

    // a key code may map to multiple key views, e.g., composed keys
    public void removeKeyViewsOfCode(long code) {
        // Removing the map entry first means an unknown code returns with nothing to do.
        // KeyMappingMap is left untouched here.
        List<KeyView> keyViews = keyViewMap.remove(code);
        if (keyViews == null) {
            return;
        }
        for (KeyView key : keyViews) {
            removeView(key);
        }
    }

    /**
     * Full deletion of one key: clears the operation flag, removes all views of the code and its
     * repeat-guard entry, drops its macro definition, and records the deletion in statistics.
     */
    public void removeKeyView(KeyMapping keyMapping) {
        isOperationKeyView = false;
        long keyCode = keyMapping.getCode();
        removeKeyViewsOfCode(keyCode);
        removeRepeatReport(keyCode);
        ApplicationContext.getInstance().removeMacroDefinition(keyCode);
        // statistics
        ApplicationContext.getInstance().getStatisticsManager().deleteKey(keyMapping);
    }

    /**
     * Lets the same key code be reported and added again by updateKeyViewOfCode.
     */
    public void removeRepeatReport(long keyCode) {
        KeyMappingMap.remove(keyCode);
    }

    /**
     * x and y are the view's center; they are shifted by half the size to get the top-left corner.
     * For example, with a 100 px view, a center x of 540 gives params.x = 490.
     */
    public void addKeyView(KeyMapping keyMapping, int order, int zIndex, int x, int y) {

        int width = Constants.NORMAL_SIZE;
        int height = Constants.NORMAL_SIZE;
        int touchedSize = Constants.NORMAL_TOUCHED_SIZE;
        long keycode = keyMapping.getCode();
        // these key codes get the larger view size
        if (keycode == GamePadProfile.KEY_Joystick1 ||
                keycode == GamePadProfile.KEY_Joystick2 ||
                keycode == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1 ||
                keycode == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2) {
            width = Constants.SPECIAL_SIZE;
            height = Constants.SPECIAL_SIZE;
            touchedSize = Constants.SPECIAL_TOUCHED_SIZE;
        }

        x = (x - width / 2);
        y = (y - height / 2);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        params.x = x;
        params.y = y;

        // When no order is given and the type is not 64, the order comes from the code's macro
        // definition; a macro with 3 buttons gives order 3.
        if (order == 0 && keyMapping.getType() != 64) {
            MacroDefinition md = ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
            if (md != null) {
                order = md.getButtons().size();
            }
        }

        KeyView key = new KeyView(context);
        key.setOrder(order);
        key.init(this, params, this, keyMapping, touchedSize);

        // Appends to the code's list, creating it on the first view, so a composed key collects
        // one entry per call.
        List<KeyView> list = keyViewMap.get(keyMapping.getCode());
        if (list == null) {
            list = new ArrayList<>();
            keyViewMap.put(keyMapping.getCode(), list);
        }
        list.add(key);
        addView(key, params);
    }

    /**
     * judge whether the virtual Key map is on the screen OR not
     */
    public boolean isShown() {
        return isVisible;
    }

    /**
     * show virtual Key map on the screen OR hide it, by adding this layer to
     * or removing it from windowManager.
     *
     * @param show - show virtual Key map OR not
     */
    public void show(boolean show) {
        // Hiding removes the layer, closes the config and macro panels and unregisters the profile
        // listener; showing adds the layer with the inherited layoutParams and registers again.
        // Calls are expected to alternate.
        if (!show) {
            isVisible = false;
            windowManager.removeView(this);
            closeMacro();
            // remove the update listener of key position profile
            ApplicationContext.getInstance().getKeyMappingProfileManager().removeListener(this);
        } else {
            isVisible = true;
            windowManager.addView(this, layoutParams);
            ApplicationContext.getInstance().getKeyMappingProfileManager().addListener(this);
        }
    }

    /**
     * Entry point for a reported key press. In order: ignore the last added code, ignore presses
     * with no mapping, route to an open macro panel, handle the add-key prompt, respect the
     * operation flag, then replace the code's views with one centered view.
     */
    public void updateKeyViewOfCode(KeyEvent event) {

        long keyCode = event.getKeyCode();
        if (KeyMappingMap.containsKey(keyCode)) {
            return;
        }
        KeyMapping keyMapping = Utils.getKeyMapping(event);
        if (keyMapping == null) {
            return;
        }
        MacroDefinitionSettingLayout defSettingLayout = this.macroDefinitionSettingLayout;
        if (defSettingLayout != null && defSettingLayout.isShown()) {
            defSettingLayout.addKeyView(keyMapping);
            return;
        }
        AddKeyPromptView keyPromptView = this.addKeyPromptView;
        if (keyPromptView != null && keyPromptView.isShown()) {
            // With no pending replication, the press sets the macro termination key on the config
            // visitor, which must exist from an earlier key click, and nothing is added.
            KeyMapping keyMappingCopy = keyMappingReplication;
            if (keyMappingCopy == null) {
                keyViewConfigVisitor.setMacroTerminationKey(keyMapping);
                addKeyPromptView.show(false);
                return;
            } else {
                // With a pending replication, the pressed key takes the source's settings, the
                // source's macro definition is moved to the new code, and the flag is cleared so
                // the code below adds the view.
                keyMapping = KeyMappingFactory.copyKeyMapping(keyMapping, keyMappingCopy);
                this.keyMappingReplication(keyMapping);
                addKeyPromptView.show(false);
                isOperationKeyView = false;
            }
        }


        if (isOperationKeyView) {
            return;
        }

        // Only the latest code is remembered, so pressing A, then B, then A again adds A a second
        // time.
        KeyMappingMap.clear();
        KeyMappingMap.put(keyCode, keyMapping);
        // add
        if (keyMappingReplication == null) {
            ApplicationContext.getInstance().removeMacroDefinition(keyCode);
        }
        keyMappingReplication = null;
        // Existing views of the code are removed first, so each key has at most one freshly added
        // view, placed at the center of sizePoint.
        removeKeyViewsOfCode(keyCode);
        addKeyView(keyMapping, 0, 0, sizePoint.x / 2, sizePoint.y / 2);

        // statistics
        ApplicationContext.getInstance().getStatisticsManager().addKey(keyMapping, keyMappingProfile);
    }


    private int getKeyMapViewHeight() {
        return 120;
    }

    private int getKeyMapViewWidth() {
        return 120;
    }


    // =================== Macro definition start====================

    public void showMacroDefinitionSettingLayout(KeyMapping keyMapping) {
        macroDefinitionSettingLayout = new MacroDefinitionSettingLayout(context, keyMapping, keyMappingProfile);
        macroDefinitionSettingLayout.show(true);
        showKeySettingLayout(false, keyMapping);
    }

    /**
     * Shows the prompt with no replication pending, so the next key press becomes the macro
     * termination key in updateKeyViewOfCode.
     */
    public void addMacroTerminationKey() {
        addKeyPromptView = new AddKeyPromptView(context);
        addKeyPromptView.show(true);
    }


    // =================== Macro definition end ====================


    // =================== KeyMapping type convert  start====================
    public void replication(KeyMapping keyMapping) {
        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        if (keyViewList == null) {
            return;
        }
        addKeyPromptView = new AddKeyPromptView(context);
        addKeyPromptView.show(true);
        // 复刻
        // Replication
        KeyView mainKeyView = keyViewList.get(0);
        keyMappingReplication = mainKeyView.getKeyMapping();
    }

    /**
     * Moves the source code's macro definition to the new code. It removes any definition of the
     * new code, works on a copy from Utils.parseObject, rewrites every button and the key data to
     * the new code, and re-adds it. The source definition stays as it was.
     */
    private void keyMappingReplication(KeyMapping keyMappingNew) {
        // remove old macro definition
        ApplicationContext.getInstance().removeMacroDefinition(keyMappingNew.getCode());
        MacroDefinition md = ApplicationContext.getInstance().getMacroDefinition(keyMappingReplication.getCode());
        if (md != null) {
            md = Utils.parseObject(md, MacroDefinition.class);
            // A termination key equal to the new code would collide; for example, source 30 copied
            // to 31 with end key 31 shows a toast and resets the end key to 0.
            if (md.getEndKeyData() == keyMappingNew.getCode()) {
                new ToastView(context).show(context.getString(R.string.error_macro_termination_key_conflict));
                md.setEndKeyData(0L);
            }
            for (Button b : md.getButtons()) {
                b.setCode(keyMappingNew.getCode());
                b.setName(keyMappingNew.getName());
            }
            md.setKeyData(keyMappingNew.getCode());
            ApplicationContext.getInstance().addMacroDefinition(md);
        }
    }

    /**
     * Depends on currentKeyMapping from the last click. Types 64 and 32 only swap the main view's
     * mapping. Type 7 takes its order from the argument's macro definition button count and
     * re-adds that definition. Every other type resets the order to 0.
     */
    public void resetMacroDefinition(KeyMapping macroDefinitionKeyMapping) {
        isOperationKeyView = false;
        ApplicationContext.getInstance().setCurrentMacro(null);
        int order = 0;
        int type = currentKeyMapping.getType();
        if (type == 64 || type == 32) {
            updateKeyView(currentKeyMapping);
        } else {
            if (type == 7) {
                MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(macroDefinitionKeyMapping.getCode());
                if (macroDefinition != null) {
                    order = macroDefinition.getButtons().size();
                    ApplicationContext.getInstance().addMacroDefinition(macroDefinition);
                }
            }
            updateKeyView(currentKeyMapping, order);
        }
    }

    /**
     * Hides the prompt if it is showing and cancels any pending replication, so the next key press
     * is treated as a plain addition.
     */
    public void clearAddKeyPromptView() {
        AddKeyPromptView keyPromptView = this.addKeyPromptView;
        if (keyPromptView != null && keyPromptView.isShown()) {
            keyPromptView.show(false);
        }
        addKeyPromptView = null;
        keyMappingReplication = null;
    }


    /**
     * Types 64 and 32 only clear the flag; other types set the main view's order from the macro
     * button count, or 0 when there is no definition.
     */
    public void updateKeyView(int type, long keyCode) {
        isOperationKeyView = false;
        int order = 0;
        if (type != 64 && type != 32) {
            MacroDefinition macroDefinition = ApplicationContext.getInstance().getMacroDefinition(keyCode);
            if (macroDefinition != null) {
                order = macroDefinition.getButtons().size();
            }
            updateKeyView(keyCode, order);
        }
    }


    /**
     * Each updateKeyView overload changes only the first view of the code and returns silently
     * when the code has no views.
     */
    public void updateKeyView(KeyMapping keyMapping, int order) {
        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        if (keyViewList == null) {
            return;
        }
        KeyView key = keyViewList.get(0);
        key.setKeyMapping(keyMapping);
        key.setOrder(order);
    }

    public void updateKeyView(KeyMapping keyMapping) {
        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        if (keyViewList == null) {
            return;
        }
        KeyView key = keyViewList.get(0);
        key.setKeyMapping(keyMapping);
    }

    public void updateKeyView(long keyCode, int order) {
        List<KeyView> keyViewList = keyViewMap.get(keyCode);
        if (keyViewList == null) {
            return;
        }
        KeyView key = keyViewList.get(0);
        key.setOrder(order);
    }

    /**
     * The false branch removes the views from the layout but keeps keyViewMap, which the true
     * branch later rebuilds. The true branch creates new KeyView objects without removing any, so
     * it expects a prior false call. It also requires keyMapping's code to have at least one view.
     */
    public void showKeySettingLayout(boolean show, KeyMapping keyMapping) {
        List<KeyView> keyViewList = getKeyViewList();
        KeyMappingMap.clear();
        if (show) {
            initMenu();
            keyViewMap.clear();
            // Each view is re-added at its stored point and order through addKeyView, which
            // refills keyViewMap from the snapshot taken above.
            for (KeyView key : keyViewList) {
                Point point = key.getPoint();
                this.addKeyView(key.getKeyMapping(), key.getOrder(), 0, point.x, point.y);
            }
            // select key view
            keyViewList = keyViewMap.get(keyMapping.getCode());
            KeyView key = keyViewList.get(0);
            key.setKeyMapping(keyMapping);
            showKeyViewConfig(key);

        } else {
            for (KeyView key : keyViewList) {
                removeView(key);
            }
            if (keyViewConfigVisitor != null) {
                keyViewConfigVisitor.showSettingView(false);
            }
            removeView(keyMapSettingMenu);
        }
    }

    /**
     * A new visitor is created on each call and replaces the previous reference.
     */
    private void showKeyViewConfig(KeyView key) {
        keyViewConfigVisitor = new KeyViewConfigVisitor(this, key);
        keyViewConfigVisitor.config();
    }


    /**
     * A macro panel that exists but is not shown is neither closed nor cleared, so updateMenu
     * keeps skipping until it is cleared.
     */
    private void closeMacro() {
        if (keyViewConfigVisitor != null) {
            keyViewConfigVisitor.showSettingView(false);
            keyViewConfigVisitor = null;
        }
        if (macroDefinitionSettingLayout != null) {
            // remove macrodefinition panel
            if (macroDefinitionSettingLayout.isShown()) {
                macroDefinitionSettingLayout.hideSettingView();
                macroDefinitionSettingLayout.show(false);
                macroDefinitionSettingLayout = null;
            }
        }
    }

    /**
     * The menu is rebuilt only when neither the key config visitor nor the macro panel is set.
     */
    public void updateMenu() {
        if (keyViewConfigVisitor == null && macroDefinitionSettingLayout == null) {
            if (keyMapSettingMenu != null) {
                removeView(keyMapSettingMenu);
            }
            initMenu();
        }
    }

    /**
     * Opens the config, remembers the mapping for resetMacroDefinition, blocks new additions while
     * editing, and clears the repeat guard for this code.
     */
    @Override
    public void onKeyViewClicked(KeyView key) {
        showKeyViewConfig(key);
        currentKeyMapping = key.getKeyMapping();
        isOperationKeyView = true;
        removeRepeatReport(key.getKeyMapping().getCode());
    }

    // ======================= KeyMapSettingMenuListener ===================================
    @Override
    public void onProfileSelected(String selectedItem) {
        KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        keyMappingProfileManager.setCurrentProfile(selectedItem);
        KeyMappingProfile selectedProfile = keyMappingProfileManager.getCurrentProfile();
        setKeyMappingProfile(selectedProfile);
        // statistics
        ApplicationContext.getInstance().getStatisticsManager().openConfig(selectedProfile);
    }

    @Override
    public void onCreateNewProfile() {
        removeAllKeyViews();
        EditProfileNameView edView = new EditProfileNameView(context());
        edView.setListener(new EditProfileNameView.EditProfileNameViewListener() {
            @Override
            public void onGetName(String name) {

                if (name.equals("")) {
                    Toast.makeText(context, context.getString(R.string.please_enter_your_name), Toast.LENGTH_LONG).show();
                    return;
                }
                keyBoardSetter.createNewProfile(name, getOnScreenKeyMappings());
            }
        });
        edView.show(true);
    }

    @Override
    public void onSaveCurrentProfile() {
        SaveProfileMessageBox spView = new SaveProfileMessageBox(context);
        if (keyMappingProfile != null) {
            if (keyMappingProfile.getName().equals("") || keyMappingProfile.getName() != null) {
                int orientation= Utils.isLandscape(context);//1:横屏 0:竖屏
                if(orientation == 0){
                    spView.verticalScreenPrompts();
                }
                spView.setListener(new SaveProfileMessageBox.MessageBoxListener() {
                    @Override
                    public void onConfirmed(int page) {
                        LoadingView loadingView = new LoadingView(context);
                        loadingView.show(true);
                        // The on-screen mappings are collected on the UI thread and saved off it,
                        // using the orientation read when the dialog was built.
                        List<KeyMapping> keyMappings = getOnScreenKeyMappings();
                        new Thread() {
                            @Override
                            public void run() {
                                keyMappingProfile.setKeyMappings(keyMappings);
                                int width = Utils.getScreenWidth();
                                int height = Utils.getScreenHeight();
                                keyBoardSetter.updateProfile(orientation, width, height, keyMappingProfile,page,true);
                                // The loading view is hidden through a main-looper Handler because
                                // the save runs on a worker thread.
                                new Handler(Looper.getMainLooper()).post(() -> loadingView.show(false));
                            }
                        }.start();
                    }
                });
            }
            spView.show();
        } else {
            Toast.makeText(context, context.getString(R.string.no_page_selected), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onUploadCurrentProfile() {
        if (keyMappingProfile != null) {
            User user = ApplicationContext.getInstance().getUserManager().getCurrentUser();
            boolean isOperation = user != null && user.getType() == 6;
            GameSettingView bindView = new GameSettingView(context, gameList);
            bindView.setListener(new GameSettingView.GameBindDialogListener() {
                @Override
                public void onConfirmed(Game game) {
                    if (game == null) {
                        ToastUtil.showToast(context,context.getString(R.string.binding_failed));
                        return;
                    }
                    // The mappings are collected on the UI thread before the worker starts, and
                    // only when they will be uploaded.
                    List<KeyMapping> keyMappings = isOperation ? getOnScreenKeyMappings() : null;
                    new Thread() {
                        @Override
                        public void run() {
                            if (!isOperation) {
                                keyBoardSetter.bindingGame(game, keyMappingProfile);
                            }else {
                                keyMappingProfile.setKeyMappings(keyMappings);

                                int orientation= Utils.isLandscape(context);
                                int width = Utils.getScreenWidth();
                                int height = Utils.getScreenHeight();
                                keyBoardSetter.uploadProfile(game,orientation, width, height, keyMappingProfile);
                            }
                        }
                    }.start();
                }
            });
            bindView.setGameId(keyMappingProfile.getGameId());
            if (!isOperation) {
                bindView.setBtnConfirmText(context.getString(R.string.binding));
            }
            bindView.show();
        } else {
            Toast.makeText(context, context.getString(R.string.no_page_selected), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeleteProfile() {
        MessageBox messageBox = new MessageBox(context);
        if (keyMappingProfile != null) {
            if (keyMappingProfile.getName().equals("") || keyMappingProfile.getName() != null) {
            } else {
                return;
            }
            String value = context.getString(R.string.delete) + keyMappingProfile.getName() + "?";
            messageBox.init(context.getString(R.string.delete), value, new MessageBox.MessageBoxListener() {
                @Override
                public void onConfirmed() {
                    keyBoardSetter.deleteProfile(keyMappingProfile);
                }
            });
            messageBox.show();
        }
    }

    @Override
    public void onQuit(boolean display) {
        show(false);
        ApplicationContext.getInstance().removeMacros();
        keyBoardSetter.quitSettingLayout(keyMappingProfile);
        KeyMappingProfile profile = display ? keyMappingProfile : null;
        keyBoardSetter.displayProfile(profile);
        closeMacro();
    }

    // =================== KeyMappingProfileManagerListener start ====================

    @Override
    public void onProfileAdded(KeyMappingProfile profile) {
        keyMapSettingMenu.addProfile(profile);
        setKeyMappingProfile(profile);
    }


    @Override
    public void onProfileUpdated(KeyMappingProfile profile) {
        keyMapSettingMenu.updateProfile(profile);
    }


    @Override
    public void onProfileDeleted(KeyMappingProfile profile) {
        keyMapSettingMenu.deleteProfile(profile);
        KeyMappingProfileManager keyMappingProfileManager = ApplicationContext.getInstance().getKeyMappingProfileManager();
        setKeyMappingProfile(keyMappingProfileManager.getCurrentProfile());
    }


    // =================== KeyMappingProfileManagerListener end ====================


    @Override
    public void handleNormalToComposed(KeyMapping keyMapping) {
        normalToComposed(keyMapping, ComposedKeyMapping.class);
    }

    @Override
    public void handleNormalToDelayedComposed(KeyMapping keyMapping) {
        normalToComposed(keyMapping, DelayedComposedKeyMapping.class);
    }

    @Override
    public void handleNormalToMacroDefinition(KeyMapping keyMapping) {
        macroDefinitionToMacroDefinition(keyMapping);
    }

    @Override
    public void handleComposedToNormal(int type, KeyMapping keyMapping) {
        composedToNormal(type, keyMapping);
    }

    @Override
    public void handleComposedToDelayedComposed(KeyMapping keyMapping) {
        composedToComposed(keyMapping, DelayedComposedKeyMapping.class);
    }

    @Override
    public void handleComposedToMacroDefinition(KeyMapping keyMapping) {
        macroDefinitionToMacroDefinition(keyMapping);
    }

    @Override
    public void handleDelayedComposedToNormal(int type, KeyMapping keyMapping) {
        composedToNormal(type, keyMapping);
    }

    @Override
    public void handleDelayedComposedToComposed(KeyMapping keyMapping) {
        composedToComposed(keyMapping, ComposedKeyMapping.class);
    }

    @Override
    public void handleMacroDefinitionToNormal(int type, KeyMapping keyMapping) {
        handleNormalToNormal(type, keyMapping);
    }

    @Override
    public void handleMacroDefinitionToComposed(KeyMapping keyMapping) {
        normalToComposed(keyMapping, ComposedKeyMapping.class);
    }

    @Override
    public void handleMacroDefinitionToMacroDefinition(KeyMapping keyMapping) {
        macroDefinitionToMacroDefinition(keyMapping);
    }

    @Override
    public void handleNormalToNormal(int type, KeyMapping keyMapping) {
        // 普通按键 -> 普通按键

        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        KeyView key = keyViewList.get(0);
        NormalKeyMapping newKeyMapping = KeyMappingFactory.getNormalKeyMapping(type, keyMapping);
        newKeyMapping.setPosition(key.getPoint());
        key.setOrder(0);
        key.setKeyMapping(newKeyMapping);
    }

    /**
     * Turns the main view into the first composed point with order 1 at its current position, then
     * adds a second view with order 2 at the center of sizePoint. newInstance needs a public
     * no-argument constructor. A failure is only printed and leaves whatever was already changed.
     */
    private <T extends ComposedKeyMapping> void normalToComposed(KeyMapping keyMapping, Class<T> tClass) {
        // 普通按键 -> 组合按键

        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());

        KeyView key = keyViewList.get(0);

        try {
            // 创建第一个组合键View
            ComposedKeyMapping composedKeyMapping = tClass.newInstance();
            composedKeyMapping.setCode(keyMapping.getCode());
            composedKeyMapping.addPoint(key.getPoint());
            composedKeyMapping.setName(keyMapping.getName());
            composedKeyMapping.setImage(keyMapping.getImage());
            key.setOrder(1);
            key.setKeyMapping(composedKeyMapping);

            // 创建第二个组合键View
            ComposedKeyMapping composedKeyMapping2 = tClass.newInstance();
            composedKeyMapping2.setCode(keyMapping.getCode());
            composedKeyMapping2.setName(keyMapping.getName());
            composedKeyMapping2.setImage(keyMapping.getImage());
            addKeyView(composedKeyMapping2, 2, 0, sizePoint.x / 2, sizePoint.y / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds each view's mapping with the target class, keeping its code, name, image and the
     * view's own point; orders and view count are unchanged.
     */
    private <T extends ComposedKeyMapping> void composedToComposed(KeyMapping keyMapping, Class<T> tClass) {
        // 组合按键 <-> 延迟组合按键

        try {
            List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
            for (KeyView key : keyViewList) {
                KeyMapping keyMapping1 = key.getKeyMapping();
                ComposedKeyMapping composedKeyMapping1 = tClass.newInstance();
                composedKeyMapping1.setCode(keyMapping1.getCode());
                composedKeyMapping1.setName(keyMapping1.getName());
                composedKeyMapping1.setImage(keyMapping1.getImage());
                composedKeyMapping1.addPoint(key.getPoint());
                key.setKeyMapping(composedKeyMapping1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After Utils.sortKeyViewList the first view is kept as a macro mapping with order 0 at its
     * point. The code's list is replaced with just that view and the rest are removed from the
     * layout, so a two-view composed key ends with one view.
     */
    private void macroDefinitionToMacroDefinition(KeyMapping keyMapping) {
        // 宏定义 -> 宏定义

        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());
        Utils.sortKeyViewList(keyViewList);
        KeyView keyContainer = keyViewList.get(0);


        MacroDefinitionKeyMapping macroDefinitionKeyMapping = new MacroDefinitionKeyMapping();
        macroDefinitionKeyMapping.setCode(keyMapping.getCode());
        macroDefinitionKeyMapping.setPosition(keyContainer.getPoint());
        macroDefinitionKeyMapping.setName(keyMapping.getName());
        macroDefinitionKeyMapping.setImage(keyMapping.getImage());
        keyContainer.setOrder(0);
        keyContainer.setKeyMapping(macroDefinitionKeyMapping);

        List<KeyView> newKeyViewList = new ArrayList<>();
        newKeyViewList.add(keyContainer);
        keyViewMap.put(keyMapping.getCode(), newKeyViewList);

        for (int i = 1; i < keyViewList.size(); ++i) {
            removeView(keyViewList.get(i));
        }
    }


    /**
     * Same collapse as the macro conversion, but the kept view gets a factory normal mapping of
     * the given type that also carries over the radius and sensitivity.
     */
    private void composedToNormal(int type, KeyMapping keyMapping) {

        // 组合按键 -> 普通按键

        List<KeyView> keyViewList = keyViewMap.get(keyMapping.getCode());

        Utils.sortKeyViewList(keyViewList);

        KeyView keyContainer = keyViewList.get(0);


        NormalKeyMapping normalKeyMapping = KeyMappingFactory.getNormalKeyMapping(type);
        normalKeyMapping.setCode(keyMapping.getCode());
        normalKeyMapping.setPosition(keyContainer.getPoint());
        normalKeyMapping.setName(keyMapping.getName());
        normalKeyMapping.setImage(keyMapping.getImage());
        normalKeyMapping.setRadius(keyMapping.getRadius());
        normalKeyMapping.setSensitivity(keyMapping.getSensitivity());
        keyContainer.setOrder(0);
        keyContainer.setKeyMapping(normalKeyMapping);

        List<KeyView> newKeyViewList = new ArrayList<>();
        newKeyViewList.add(keyContainer);
        keyViewMap.put(keyMapping.getCode(), newKeyViewList);

        for (int i = 1; i < keyViewList.size(); ++i) {
            removeView(keyViewList.get(i));
        }
    }
}
