/*
 * Shows a centred dialog with one text field for entering a profile name, attached straight to the
 * window manager instead of to a parent view. The constructor builds the SettingBox around the
 * EditText once. show(true) adds the view, first putting the current activity into immersive
 * full-screen if setFullScreen(true) was called, and show(false) removes it. Confirm hands the
 * typed text to the listener and hides the dialog; cancel only hides it. isShown reports the flag
 * kept by show.
 */
package com.talneno.gameplatform.view.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.Utils;

public class EditProfileNameView extends OnScreenAbsoluteLayout {
    private EditText editText;
    private EditProfileNameViewListener listener;
    private int width = 1050;
    private int height = 850;
    private boolean isVisible = false;
    private boolean isFullScreen = false;

    public interface EditProfileNameViewListener {
        void onGetName(String name);
    }

    public void setListener(EditProfileNameViewListener listener) {
        this.listener = listener;
    }

    public EditProfileNameView(Context context) {
        super(context);
        init(context);
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * Calls must alternate, because the window manager throws when a view is added twice or
     * removed while not attached.
     */
    public void show(boolean visible) {
        if (!visible) {
            isVisible = false;
            windowManager.removeView(this);
        } else {
            // The full-screen flags go on the activity before addView, so the dialog appears over
            // an already immersive screen.
            if (isFullScreen) {
                fullScreen();
            }
            isVisible = true;
            windowManager.addView(this, layoutParams);
        }
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }

    private void init(Context context) {
        setWillNotDraw(false);

        int settingBoxWidth = Utils.dp2px(context, 350);
        int settingBoxHeight = Utils.dp2px(context, 280);

        // The box is centred on sizePoint; for example, an 1080 px wide screen and a 700 px box
        // give a left edge of 190.
        int settingBoxLeft = (sizePoint.x - settingBoxWidth) / 2;
        int settingBoxTop = (sizePoint.y - settingBoxHeight) / 2;

        AbsoluteLayout layout = new AbsoluteLayout(context);
        editText = new EditText(context);
        editText.setBackgroundColor(Color.WHITE);

        int h = Utils.dp2px(context, 53);
        int top = Utils.dp2px(context, 33);

        // The field is 80 px narrower than the box, and l works out to 40, so each side gets a 40
        // px margin.
        int w = settingBoxWidth - 80;
        int l = (settingBoxWidth - w) / 2;

        Utils.addView(layout, editText, w, h, l, top);
        SettingBox settingBox = new SettingBox(context);
        settingBox.init(context, settingBoxWidth, settingBoxHeight, new SettingBox.SettingBoxListener() {
            @Override
            public void onConfirmed() {
                String userName = editText.getText().toString();
                // The text is passed as typed, so an empty field gives an empty string. With no
                // listener set, the dialog still closes.
                if (listener != null) listener.onGetName(userName);
                show(false);
            }

            @Override
            public void onSetting(int position) {

            }

            @Override
            public void onCanceled() {
                show(false);
            }
        });

        settingBox.setTitle("name");
        settingBox.setContentView(layout);

        // -2 is the value of WRAP_CONTENT, so the box takes its own measured size at the centred
        // offset.
        Utils.addView(this, settingBox, -2, -2, settingBoxLeft, settingBoxTop);
        // Assigning the field replaces any earlier flags with FLAG_LAYOUT_IN_SCREEN rather than
        // adding to them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    private void fullScreen() {
        Activity activity = ActivityManager.getInstance().getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
