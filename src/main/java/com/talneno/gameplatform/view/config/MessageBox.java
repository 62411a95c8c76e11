/*
 * Centred on-screen dialog that shows a title and a centred message, with cancel and confirm,
 * built on SettingBox. The constructor lays it out. init(title, text, listener) must be called
 * before confirm is pressed, because onConfirmed calls the listener.
 */
package com.talneno.gameplatform.view.config;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.talneno.gameplatform.UIConstants;
import com.talneno.gameplatform.util.Utils;

public class MessageBox extends OnScreenAbsoluteLayout {
    private TextView textView;
    private SettingBox settingBox;
    private MessageBoxListener listener;
    private int width = UIConstants.MESSAGE_BOX_WIDTH;
    private int height = UIConstants.MESSAGE_BOX_HEIGHT;


    public MessageBox(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // Centres the box within sizePoint, using the message box's width and height.
        int x = (sizePoint.x - width)/2;
        int y = (sizePoint.y - height)/2;

        settingBox = new SettingBox(context);
        // The SettingBox wraps its content, and its setting callback does nothing here.
        settingBox.init(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new SettingBox.SettingBoxListener() {
            @Override
            public void onCanceled() {
                hide();
            }

            @Override
            public void onConfirmed() {
                // Hides first, then notifies the listener.
                hide();
                listener.onConfirmed();
            }

            @Override
            public void onSetting(int type) {

            }
        });

        settingBox.setTitle("");
        Utils.addView(this, settingBox, -2, -2, x, y);


        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(UIConstants.TEXT_SIZE);
        textView.setTextColor(UIConstants.COLOR_TEXT);


        AbsoluteLayout layout = new AbsoluteLayout(context);
        // The text is 10px narrower than the box, so the x offset (width - (width - 10)) / 2 = 5
        // leaves 5px on each side. It is 160px tall, starting 100px down.
        Utils.addView(layout, textView, width - 10, 160, (width - (width - 10)) / 2, 100);

        settingBox.setContentView(layout);
    }

    public void setTitle(String title){
        settingBox.setTitle(title);
    }

    public void hideConfirmBtn(boolean flag){
        settingBox.hideConfirmBtn(flag);
    }

    public void init(String title, String text, MessageBoxListener listener){
        setTitle(title);
        textView.setText(text);
        this.listener = listener;
    }

    public interface MessageBoxListener{
        void onConfirmed();
    }
}
