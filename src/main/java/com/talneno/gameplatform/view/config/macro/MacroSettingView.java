/*
 * Shows a full-screen overlay window with a MacroSettingBox whose content is a MacroConfigView
 * editing the profile from newMacroProfile. Confirm passes that working profile to the listener
 * only if configView.check returns 0. Sync passes newMacroProfile of it only if configView.sync
 * returns 0. Cancel removes the window and notifies the listener. Key and recording input is
 * forwarded to the config view. show adds or removes the window through windowManager, and
 * isVisible records the result, which isShown reports.
 */
package com.talneno.gameplatform.view.config.macro;

import android.content.Context;

import com.talneno.gameplatform.entity.MacroChildKey;
import com.talneno.gameplatform.entity.MacroKey;
import com.talneno.gameplatform.entity.MacroProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.ToastView;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class MacroSettingView extends OnScreenAbsoluteLayout {

    private MacroSettingBox settingBox;
    private Context context;
    private int width, height;
    private KeySettingViewListener listener;
    /**
     * Tracks whether this view is added to the window manager; isShown is overridden to return it.
     */
    private boolean isVisible = false;
    private MacroConfigView configView;

    public interface KeySettingViewListener {
        void onConfirmed(MacroProfile macroProfile);

        void onSynced(MacroProfile macroProfile);

        void onCanceled();
    }

    public void setListener(KeySettingViewListener listener) {
        this.listener = listener;
    }

    /**
     * The wrapped context from attachBaseContext is the one every child view is built with.
     */
    public MacroSettingView(Context context, MacroProfile macroProfile) {
        super(context);
        context = Utils.attachBaseContext(context);
        init(context, macroProfile);
    }

    private void init(Context context, MacroProfile macroProfile) {
        width = Utils.getScreenWidth();
        height = Utils.getScreenHeight();

        // Centres the box in sizePoint. When sizePoint equals the screen size, both offsets are 0.
        int x = (sizePoint.x - width) / 2;
        int y = (sizePoint.y - height) / 2;
        this.context = context;

        // The editor and both listener callbacks work on this object rather than the argument.
        MacroProfile profile = newMacroProfile(macroProfile);
        settingBox = new MacroSettingBox(context);
        settingBox.init(context, width, height, new MacroSettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                if (configView.check() != 0) {
                    return;
                }

                // Confirming does not close the window, and the listener gets the working profile
                // object itself.
                listener.onConfirmed(profile);
            }

            @Override
            public void onCanceled() {
                // The window is removed before the listener is told.
                show(false);
                listener.onCanceled();
            }

            @Override
            public void onSynced() {
                if (configView.sync() != 0) {
                    return;
                }

                // The listener gets newMacroProfile(profile) rather than the working profile
                // itself.
                MacroProfile syncedProfile = newMacroProfile(profile);
                listener.onSynced(syncedProfile);
            }
        });
        configView = new MacroConfigView(context);
        int gridSize = Utils.dp2px(context, 60);
        // The config view is 60dp shorter, matching the 60dp offset used by setContentView.
        configView.init(context, width, height - gridSize, profile);
        settingBox.setTitle(macroProfile.getName());
        settingBox.setContentView(configView);

        // -2 is the WRAP_CONTENT value for width and height.
        Utils.addView(this, settingBox, -2, -2, x, y);

        setBackgroundResource(R.color.black);
        // An alpha of 255 makes the black background fully opaque.
        getBackground().setAlpha(255);
    }

    public void macroReceived(List<KeyMapping> mappings) {
        configView.macroReceived(mappings);
    }

    public int hideSettingView() {
        return configView.hide();
    }

    public void recordMacro(List<MacroChildKey> childKeys) {
        configView.recordMacro(childKeys);
    }

    /**
     * On hide, the config view's open boxes are closed first; hide's result is not used here.
     */
    public void showSettingView(boolean isShow) {
        if (!isShow) {
            configView.hide();
        }

        show(isShow);
    }

    /**
     * show(false) calls removeView, so it needs an earlier show(true).
     */
    public void show(boolean isShow) {
        if (!isShow) {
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

    private boolean check(List<MacroKey> macroKeyList) {
        if (macroKeyList.size() == 0) {
            new ToastView(context).show(R.string.gamepad_add_macro_prompt);
            return false;
        }

        return true;
    }

    private MacroProfile newMacroProfile(MacroProfile macroProfile) {
        return Utils.parseObject(macroProfile, MacroProfile.class);
    }
}
