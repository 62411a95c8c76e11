/*
 * Full-screen on-screen editor for one key mapping, identified by the mapping and its order. A
 * KeySettingBox frames a KeyConfigView. Confirm and confirm-and-copy both pass through isConfirm,
 * which may delete the key or stop on a macro check. They then save a macro's touch type and
 * notify the listener before closing. show adds or removes the view in the window manager, and
 * isShown reports that state instead of the view hierarchy's.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.MacroDefinition;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.keyboardsetter.R;

public class KeySettingView extends OnScreenAbsoluteLayout {

    private Context context;
    private KeySettingBox settingBox;
    private KeyConfigView configView;
    private KeySettingViewListener listener;
    private KeyMapping keyMapping;
    private int order;
    private boolean isVisible = false;

    private int width;
    private int height;

    public void setListener(KeySettingViewListener listener) {
        this.listener = listener;
    }

    public KeySettingView(Context context) {
        super(context);
        // The layout is built with the context returned by Utils.attachBaseContext, and that
        // context is also the one kept in the field.
        init(Utils.attachBaseContext(context));
    }

    private void init(Context context){
        width = Utils.getScreenWidth();
        height = Utils.getScreenHeight();
        int x = (sizePoint.x - width)/2;
        int y = (sizePoint.y - height)/2;
        this.context = context;
        settingBox = new KeySettingBox(context);
        settingBox.init(context, width, height, new KeySettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                // false means the key was just deleted and the view closed, or the macro check
                // refused. Either way nothing is saved.
                if(!isConfirm()){
                    return;
                }
                int type = configView.getType();
                saveTouchType(type,configView.getAttribute());
                listener.onKeyMappingTypeChanged(keyMapping.getType(), type, order);
                close();
            }

            @Override
            public void onCanceled() {
                listener.onCanceled();
                close();
            }

            @Override
            public void onConfirmAndCopy() {
                if(!isConfirm()){
                    return;
                }
                int type = configView.getType();
                // The entry with type 64 is refused for copying: a toast explains this and the box
                // stays open.
                if(type == 64) {
                    new ToastView(context).show(context.getString(R.string.error_one_click_dual_use_cannot_be_copied));
                    return;
                }
                saveTouchType(type,configView.getAttribute());
                listener.onConfirmAndCopy(keyMapping.getType(), type, order);
                close();
            }
        });

        configView = new KeyConfigView(context);
        // The config view is 60dp shorter than the screen, matching the 60dp offset that
        // setContentView gives it.
        int boxHeight = Utils.dp2px(context, 60);
        configView.init(context, width, height - boxHeight, settingBox);

        settingBox.setContentView(configView);
        Utils.addView(this, settingBox, -2, -2, x, y);
    }

    public void setKeyMapping(KeyMapping keyMapping){
        // Uses order 0.
        setKeyMapping(keyMapping,0);
    }

    public void setKeyMapping(KeyMapping keyMapping, int order){
        this.keyMapping = keyMapping;
        this.order = order;
        settingBox.setKeyMapping(keyMapping,order);
        configView.setKeyMapping(keyMapping, order);
    }

    public void showMacro(){
        configView.showMacro();
        settingBox.showConfirmAndCopy(false);
    }

    public void showSpecialSetting(){
        configView.showSpecialSetting();
        settingBox.showConfirmAndCopy(false);
    }

    /**
     * 设置宏终端键
     * @param macroTerminationKey 宏终端键
     * */
    public void setMacroTerminationKey(KeyMapping macroTerminationKey){
        // If the Utils check rejects the key, the config view is left unchanged.
        if (!Utils.checkMacroTerminationKey(context,macroTerminationKey,keyMapping)) return;
        configView.setMacroTerminationKey(macroTerminationKey);
    }

    /**
     * 刷新宏图标显示
     * */
    public void refreshMacro(){
        configView.refreshMacro();
    }

    /**
     * Calls must alternate, since WindowManager throws when removing a view that is not attached
     * or adding one that already is. isVisible mirrors the result.
     */
    public void show(boolean flag){
        if(!flag){
            isVisible = false;
            windowManager.removeView(this);
        }
        else {
            windowManager.addView(this, layoutParams);
            isVisible = true;
        }
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }

    private void close(){
        Utils.removeRepeatReport(keyMapping);
        show(false);
    }

    /**
     * Order matters. The delete case is handled first and closes the view. Then a macro (type 7)
     * must pass Utils.isAddMacroAction. Only after that is configView.confirm called, so a
     * rejected or deleted key is never committed.
     */
    private boolean isConfirm(){
        int type = configView.getType();
        if(type == 10){
            listener.onKeyViewDeleted(keyMapping, order);
            close();
            return false;
        }
        if(type == 7){
            if (!Utils.isAddMacroAction(context,keyMapping))
                return false;
        }
        configView.confirm();
        return true;
    }

    /**
     * Only a macro (type 7) stores a touch type. Its definition is found by key code, updated and
     * written back with addMacroDefinition. If no definition exists, nothing is saved.
     */
    private void saveTouchType(int type,int touchType){
        if (type == 7){
            MacroDefinition definition = ApplicationContext.getInstance().getMacroDefinition(keyMapping.getCode());
            if (definition == null) return;
            definition.setTouchType(Utils.getTouchType(touchType));
            ApplicationContext.getInstance().addMacroDefinition(definition);
        }
    }

    public interface KeySettingViewListener {
        void onKeyMappingTypeChanged(int oldType, int newType, int order);

        void onKeyViewDeleted(KeyMapping keyMapping, int order);

        void onCanceled();

        void onConfirmAndCopy(int oldType, int newType, int order);
    }

}
