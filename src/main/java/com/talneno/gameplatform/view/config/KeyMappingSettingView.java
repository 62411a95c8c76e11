/*
 * Centred on-screen dialog for changing a key mapping's type or deleting the key. It places a
 * KeyMappingConfigView inside a SettingBox. setKeyMapping must be called before any button is
 * used, because the callbacks read keyMapping. Confirm compares the chosen type with the mapping's
 * type, reports a deletion or a change to the listener, and then hides.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;

import com.talneno.gameplatform.UIConstants;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

public class KeyMappingSettingView extends OnScreenAbsoluteLayout {

    private Context context;
    private SettingBox settingBox;
    private KeyMappingConfigView configView;
    private KeyMappingSettingDialogListener listener;
    private KeyMapping keyMapping;

    public void setListener(KeyMappingSettingDialogListener listener) {
        this.listener = listener;
    }

    public KeyMappingSettingView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        int width = UIConstants.SETTING_BOX_WIDTH;
        int height = UIConstants.SETTING_BOX_HEIGHT;
        // Centres the box within sizePoint. For example, a sizePoint.x of 1920 and a width w gives
        // x = (1920 - w) / 2.
        int x = (sizePoint.x - width)/2;
        int y = (sizePoint.y - height)/2;
        this.context = context;
        settingBox = new SettingBox(context);
        settingBox.init(context, width, height, new SettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                int type = configView.getType();
                // Type 10 is the delete entry, so confirming it reports a deletion instead of a
                // type change.
                if(type == 10){
                    listener.onKeyViewDeleted(keyMapping);
                }
                else if(type != keyMapping.getType()){/* 如果类型改变了则回调此方法 */
                    if(listener != null){
                        listener.onKeyMappingTypeChanged(keyMapping.getType(), type);
                    }
                }
                hide();
            }

            @Override
            public void onSetting(int type) {
                listener.onSetting(type);
            }

            @Override
            public void onCanceled() {
                // Reports both the mapping's type and the type currently selected in the menu,
                // even though nothing is applied.
                listener.onCanceled(keyMapping.getType(), configView.getType());
                hide();
            }
        });

        configView = new KeyMappingConfigView(context);
        configView.init(context, width - 150, height - 350, settingBox);

        settingBox.setContentView(configView);
        Utils.addView(this, settingBox, -2, -2, x, y);
    }

    public void setKeyMapping(KeyMapping keyMapping){
        this.keyMapping = keyMapping;
        // Pre-selects the menu entry matching the mapping's type. An unknown type leaves the
        // earlier selection in place.
        configView.setMenu(keyMapping.getType());
        settingBox.setTitle(keyMapping.getName() + context.getString(R.string.key_configuration));
    }

    public interface KeyMappingSettingDialogListener{
        public void onKeyMappingTypeChanged(int oldType, int newType);
        public void onKeyViewDeleted(KeyMapping keyMapping);
        public void onComposedKeyMappingChanged(int type);
        public void onKeyMappingDeleted();
        public void onCanceled(int oldType, int newType);
        public void onSetting(int type);
    }
}
