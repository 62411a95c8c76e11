package com.talneno.gameplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.talneno.gameplatform.Constants;
import com.talneno.gameplatform.key.KeyMappingProfile;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.profile.GamePadProfile;
import com.talneno.gameplatform.profile.KeyBoardProfile;
import com.talneno.gameplatform.view.config.OnScreenAbsoluteLayout;
import com.talneno.gameplatform.view.visitor.DisplayKeyViewsVisitor;

/**
 * Full-screen overlay that only shows where the keys of a profile are. It takes no touches, so
 * they reach the app underneath.
 */
@SuppressLint("ViewConstructor")
public class KeyDisplayLayout extends OnScreenAbsoluteLayout {
    private boolean isVisible = false;

    public KeyDisplayLayout(Context context) {
        super(context);
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }

    public void show(boolean show) {
        isVisible = show;
        if (show) {
            windowManager.addView(this, layoutParams);
        } else {
            windowManager.removeView(this);
        }
    }

    /**
     * Replaces the keys shown. Null leaves the overlay empty.
     */
    public void setKeyMappingProfile(KeyMappingProfile keyMappingProfile) {
        removeAllViews();
        if (keyMappingProfile == null) {
            return;
        }
        // Profile size minus the overlay's size, as KeySettingLayout places its keys. The
        // overlay covers the whole screen, whose size sizePoint holds before any layout pass.
        int offsetX = (int) keyMappingProfile.getWidth() - sizePoint.x;
        int offsetY = (int) keyMappingProfile.getHeight() - sizePoint.y;
        new DisplayKeyViewsVisitor().addKeyViews(this, offsetX, offsetY, keyMappingProfile.getKeyMappings());
    }

    /**
     * x and y are the key's centre. The radius is not drawn: joysticks show as keys, as in the
     * setting layout.
     */
    public void addKeyView(KeyMapping keyMapping, int order, int radius, int x, int y) {
        int size = Constants.NORMAL_SIZE;
        long keyCode = keyMapping.getCode();
        // the same key codes as in KeySettingLayout get the larger size
        if (keyCode == GamePadProfile.KEY_Joystick1 ||
                keyCode == GamePadProfile.KEY_Joystick2 ||
                keyCode == KeyBoardProfile.KEY_BOARD_WASD_JOYSTICK1 ||
                keyCode == KeyBoardProfile.KEY_BOARD_MOUSE_JOYSTICK2) {
            size = Constants.SPECIAL_SIZE;
        }
        KeyDisplayView keyDisplayView = new KeyDisplayView(context, null);
        keyDisplayView.init(keyMapping, order, size, size);
        addView(keyDisplayView, new AbsoluteLayout.LayoutParams(size, size, x - size / 2, y - size / 2));
    }
}
