/*
 * Opens a KeySettingView for one KeyView and applies its edits through the KeySettingLayout.
 * config dispatches the view's mapping to a visit method. Most types call showConfig, joystick and
 * mouse-wheel types use the special variant, and left-rocker and mouse-key types open nothing.
 * showConfig creates the setting view, stores it in a field, and attaches a listener that changes
 * type, deletes, copies or cancels via the layout and the ApplicationContext singleton. The public
 * helpers only act once that field has been set.
 */
package com.talneno.gameplatform.view.visitor;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.key.mapping.ComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.DelayedComposedKeyMapping;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMappingVisitor;
import com.talneno.gameplatform.key.mapping.LeftRockerMonopolizesKeyMapping;
import com.talneno.gameplatform.key.mapping.MacroDefinitionKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseKeyKeyMapping;
import com.talneno.gameplatform.key.mapping.MouseWheelKeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.gameplatform.key.mapping.converter.ConverterFactory;
import com.talneno.gameplatform.view.KeySettingLayout;
import com.talneno.gameplatform.view.KeyView;
import com.talneno.gameplatform.view.config.KeySettingView;

public class KeyViewConfigVisitor implements KeyMappingVisitor {
    private KeySettingLayout keySettingLayout;

    private KeyView keyView;

    /**
     * Stays null until showConfig runs, which is why each public helper checks it first. Each
     * showConfig call replaces it with a new view.
     */
    private KeySettingView settingView;

    public KeyViewConfigVisitor(KeySettingLayout keySettingLayout, KeyView keyView) {
        this.keySettingLayout = keySettingLayout;
        this.keyView = keyView;
    }

    public void config() {
        keyView.getKeyMapping().accept(this);
    }

    public void setMacroTerminationKey(KeyMapping keyMapping) {
        if (settingView != null) {
            settingView.setMacroTerminationKey(keyMapping);
        }
    }

    public void refreshMacro() {
        if (settingView != null) {
            settingView.refreshMacro();
        }
    }

    /**
     * Calls show only when the requested state differs from isShown, so showing a visible view or
     * hiding a hidden one does nothing.
     */
    public void showSettingView(boolean show) {
        if (settingView == null) {
            return;
        }
        if (show && settingView.isShown()) {
            return;
        }
        if (!show && !settingView.isShown()) {
            return;
        }
        settingView.show(show);
    }

    @Override
    public void visit(ComposedKeyMapping keyMapping) {
        showConfig(keyMapping);
    }

    @Override
    public void visit(DelayedComposedKeyMapping keyMapping) {
        showConfig(keyMapping);
    }

    @Override
    public void visit(NormalKeyMapping keyMapping) {
        showConfig(keyMapping);
    }

    @Override
    public void visit(JoyStickKeyMapping keyMapping) {
        showSpecialConfig(keyMapping);
    }

    @Override
    public void visit(MouseWheelKeyMapping keyMapping) {
        showSpecialConfig(keyMapping);
    }

    @Override
    public void visit(MacroDefinitionKeyMapping keyMapping) {
        showConfig(keyMapping);
    }

    /**
     * No setting view is created for this type or for mouse-key mappings, so settingView keeps
     * whatever value it already had.
     */
    @Override
    public void visit(LeftRockerMonopolizesKeyMapping keyMapping) {

    }

    @Override
    public void visit(MouseKeyKeyMapping keyMapping) {

    }

    private void showSpecialConfig(KeyMapping keyMapping) {
        showConfig(keyMapping, true);
    }

    private void showConfig(KeyMapping keyMapping) {
        showConfig(keyMapping, false);
    }

    private void showConfig(final KeyMapping keyMapping, boolean isSpecial) {
        settingView = new KeySettingView(keySettingLayout.context());
        settingView.setListener(new KeySettingView.KeySettingViewListener() {
            @Override
            public void onKeyMappingTypeChanged(int oldType, int newType, int order) {
                // When leaving type 7, the macro definition stored under this mapping's code is
                // removed before any other handling.
                if (oldType == 7 && oldType != newType) {
                    ApplicationContext.getInstance().removeMacroDefinition(keyMapping.getCode());
                }

                // Keeping type 64, or switching to type 32, only refreshes the key view. No
                // converter runs and the current macro is left as it was.
                if (oldType == 64 && oldType == newType) {
                    keySettingLayout.updateKeyView(newType, keyMapping.getCode());
                } else if (newType == 32) {
                    keySettingLayout.updateKeyView(newType, keyMapping.getCode());
                } else {
                    // The converter chosen for the original mapping rewrites it to newType on the
                    // layout. This happens before the macro bookkeeping and the view refresh
                    // below.
                    ConverterFactory.getConverter(keyMapping).convertTo(newType, keySettingLayout);
                    // 宏定义模式特殊处理
                    if (newType == 7) {
                        ApplicationContext.getInstance().addCurrentMacro();
                    } else {
                        ApplicationContext.getInstance().setCurrentMacro(null);
                    }
                    keySettingLayout.updateKeyView(newType, keyMapping.getCode());
                }
            }

            @Override
            public void onKeyViewDeleted(KeyMapping keyMapping, int order) {
                keySettingLayout.removeKeyView(keyMapping);
            }

            @Override
            public void onConfirmAndCopy(int oldType, int newType, int order) {
                // The type change is applied before replication is asked to copy the mapping.
                onKeyMappingTypeChanged(oldType, newType, order);
                keySettingLayout.replication(keyMapping);
            }

            @Override
            public void onCanceled() {
                keySettingLayout.resetMacroDefinition(keyMapping);
            }
        });
        // The special layout is switched on before the mapping is set and the view is shown.
        if (isSpecial) {
            settingView.showSpecialSetting();
        }
        settingView.setKeyMapping(keyMapping);
        settingView.show(true);
    }
}
