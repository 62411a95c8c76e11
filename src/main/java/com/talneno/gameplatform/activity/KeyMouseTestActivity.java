/*
 * Shows a full-screen landscape test page that mirrors the input reported by the keyboard service
 * in test mode. Each onKeyBoardTestMode report is rendered in one pass. Nonzero key codes and
 * expanded special keys become a comma-separated name list, and bits of the mouse byte light
 * button images or show extra-key icons. The keyMouseMiddle value lights the up or down image, and
 * two two-byte coordinates move a track image within the window. Tapping the back image, a
 * disconnect with no keyboard available, or destruction calls exit(), which asks the service to
 * return the keyboard to normal mode and then finishes the activity.
 */
package com.talneno.gameplatform.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.profile.KeyBoardProfile;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.Utils;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.List;

public class KeyMouseTestActivity extends Activity implements KeyBoardService.KeyBoardServiceListener {
    private ImageView mImageBack, mImageMouseUp, mImageMouseDown, mImageMouseLeftBtn;
    private ImageView mImageMouseRightBtn, mImageMouseMiddleBtn, mImageMouseLeft, mImageMouseRight;
    private ImageView mImageKeyMouseOne, mImageKeyMouseTwo, mImageKeyMouseThree, mImageMouseTrack;
    private Button mBtnTestOne, mBtnTestTwo, mBtnTestThree, mBtnTestFour, mBtnTestFive;
    private Button mBtnTestSix, mBtnTestSeven, mBtnTestA, mBtnTestS, mBtnTestD, mBtnTestW;
    private Button mBtnLeftCtrl, mBtnLeftShift, mBtnLeftAlt, mBtnLeftGui;
    private Button mBtnRightCtrl, mBtnRightShift, mBtnRightAlt, mBtnRightGui;
    private TextView mTextKeyName;
    private View view;
    /**
     * Last position given to the track image; each report moves the image relative to its current
     * position.
     */
    private float mouseTrackX, mouseTrackY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView below, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.fullScreen(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_key_mouse_test);
        ApplicationContext.getInstance().getKeyBoardService().addListener(this);
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service may be null at this point, so removal is guarded here and exit() guards its
        // own call.
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service != null) {
            service.removeListener(this);
        }
        exit();
    }

    public void initView() {
        mImageBack = findViewById(R.id.iv_back);
        mImageMouseUp = findViewById(R.id.iv_up);
        mImageMouseDown = findViewById(R.id.image_mouse_down);
        mImageMouseLeftBtn = findViewById(R.id.image_mouse_left_button);
        mImageMouseRightBtn = findViewById(R.id.image_mouse_right_button);
        mImageMouseMiddleBtn = findViewById(R.id.image_mouse_middle_button);
        mImageMouseLeft = findViewById(R.id.image_mouse_left);
        mImageMouseRight = findViewById(R.id.image_mouse_right);
        mImageKeyMouseOne = findViewById(R.id.image_key_mouse_one);
        mImageKeyMouseTwo = findViewById(R.id.image_key_mouse_two);
        mImageKeyMouseThree = findViewById(R.id.image_key_mouse_three);
        mImageMouseTrack = findViewById(R.id.image_mouse_track);
        mTextKeyName = findViewById(R.id.text_key);

        // The back image leaves through exit() rather than a plain finish, so the keyboard is also
        // switched out of test mode.
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });
    }

    private void startAnimation(View view, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta) {
        // Slides the view by the given pixel offsets over 500 ms, and setFillAfter keeps it at the
        // end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }


    @Override
    public void onKeyBoardConnecting() {

    }

    @Override
    public void onKeyBoardConnected() {

    }

    @Override
    public void onKeyBoardDisconnected() {
        KeyBoardService keyBoardService = ApplicationContext.getInstance().getKeyBoardService();

        // Closes the page only when the service is gone or reports no keyboard available; if the
        // service still reports one available, the page stays open.
        if (keyBoardService == null || !keyBoardService.isKeyBoardAvailable()) {
            exit();
        }
    }

    @Override
    public void onScreenRestore() {

    }

    @Override
    public void onKeyBoardFirmwareVersion(String firmwareVersion) {

    }

    @Override
    public void onKeyBoardEdition(String edition) {

    }

    @Override
    public void onKeyBoardEvent(KeyEvent keyBoardEvent) {


    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {
        keyEventTestMode.getKeyValue();

        // 最多显示 7 个键名
        KeyBoardProfile keyBoardProfile = new KeyBoardProfile();
        // Adds the seven fixed key slots in order, skipping zeros, then appends the codes that
        // getSpecialKeys returns for the key field.
        List<Integer> codeList = new ArrayList<>(8);
        if (keyEventTestMode.key1 != 0) {
            codeList.add(keyEventTestMode.key1);
        }
        if (keyEventTestMode.key2 != 0) {
            codeList.add(keyEventTestMode.key2);
        }
        if (keyEventTestMode.key3 != 0) {
            codeList.add(keyEventTestMode.key3);
        }
        if (keyEventTestMode.key4 != 0) {
            codeList.add(keyEventTestMode.key4);
        }
        if (keyEventTestMode.key5 != 0) {
            codeList.add(keyEventTestMode.key5);
        }
        if (keyEventTestMode.key6 != 0) {
            codeList.add(keyEventTestMode.key6);
        }
        if (keyEventTestMode.key7 != 0) {
            codeList.add(keyEventTestMode.key7);
        }
        if (keyEventTestMode.key != 0) {
            codeList.addAll(keyBoardProfile.getSpecialKeys(keyEventTestMode.key));
        }


        StringBuilder keyStringBuilder = new StringBuilder();
        // For example, five slot keys plus three special keys give eight codes, of which the first
        // seven are joined with commas and no trailing comma; with no codes the label is set to an
        // empty string.
        int size = Math.min(codeList.size(), 7);
        for (int j = 0; j < size; j++) {
            keyStringBuilder.append(keyBoardProfile.getKeyName(codeList.get(j)));
            if (j != size - 1) {
                keyStringBuilder.append(",");
            }
        }
        mTextKeyName.setText(keyStringBuilder.toString());

        // 鼠标左键
        if ((keyEventTestMode.mouse & 0x01) != 0) {
            mImageMouseLeftBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_left_button_select));
        } else {
            mImageMouseLeftBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_left_button));
        }
        // 鼠标右键
        if ((keyEventTestMode.mouse & 0x02) != 0) {
            mImageMouseRightBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_right_button_select));
        } else {
            mImageMouseRightBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_right_button));
        }
        // 鼠标中键
        if ((keyEventTestMode.mouse & 0x04) != 0) {
            mImageMouseMiddleBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_middle_button_select));
        } else {
            mImageMouseMiddleBtn.setBackground(getResources().getDrawable(R.mipmap.mouse_middle_button));
        }
        // 鼠标左侧键
        if ((keyEventTestMode.mouse & 0x10) != 0) {
            // The bit order is swapped relative to the names: 0x10 drives the left-side image and
            // 0x08 the right-side image.
            mImageMouseLeft.setBackground(getResources().getDrawable(R.mipmap.mouse_left_select));
        } else {
            mImageMouseLeft.setBackground(getResources().getDrawable(R.mipmap.mouse_left));
        }
        // 鼠标右侧键
        if ((keyEventTestMode.mouse & 0x08) != 0) {
            mImageMouseRight.setBackground(getResources().getDrawable(R.mipmap.mouse_right_select));
        } else {
            mImageMouseRight.setBackground(getResources().getDrawable(R.mipmap.mouse_right));
        }


        // A set bit gives VISIBLE and a clear bit gives GONE, so only pressed keys are
        // shown.
        if ((keyEventTestMode.mouse & 0x20) != 0) {
            mImageKeyMouseOne.setVisibility(View.VISIBLE);
        } else {
            mImageKeyMouseOne.setVisibility(View.GONE);
        }
        if ((keyEventTestMode.mouse & 0x40) != 0) {
            mImageKeyMouseTwo.setVisibility(View.VISIBLE);
        } else {
            mImageKeyMouseTwo.setVisibility(View.GONE);
        }
        if ((keyEventTestMode.mouse & 0x80) != 0) {
            mImageKeyMouseThree.setVisibility(View.VISIBLE);
        } else {
            mImageKeyMouseThree.setVisibility(View.GONE);
        }


        // The value 0x01 lights the up image and 0xFF lights the down image; any other value
        // leaves both unlit.
        if (keyEventTestMode.keyMouseMiddle == 0x01) {
            mImageMouseUp.setBackground(getResources().getDrawable(R.mipmap.mouse_up_select));
        } else {
            mImageMouseUp.setBackground(getResources().getDrawable(R.mipmap.mouse_up));
        }

        if (keyEventTestMode.keyMouseMiddle == 0xFF) {
            mImageMouseDown.setBackground(getResources().getDrawable(R.mipmap.mouse_down_select));
        } else {
            mImageMouseDown.setBackground(getResources().getDrawable(R.mipmap.mouse_down));
        }

        // 鼠标轨迹
        if (keyEventTestMode.keyMouseWH != 0x7F || keyEventTestMode.keyMouseWL != 0x7F) {
            // Reached when either width byte differs from 0x7F; when both equal it, the track
            // image stays where it was.
            byte[] mouseWH = {(byte) keyEventTestMode.keyMouseWH, (byte) keyEventTestMode.keyMouseWL};
            byte[] mouseHH = {(byte) keyEventTestMode.keyMouseHH, (byte) keyEventTestMode.keyMouseHL};
            // Each high/low pair is combined by byteArrayToInt and then passed through
            // mouseTrajectory before scaling.
            int mouseX = Utils.byteArrayToInt(mouseWH);
            int mouseY = Utils.byteArrayToInt(mouseHH);
            mouseX = Utils.mouseTrajectory(mouseX);
            mouseY = Utils.mouseTrajectory(mouseY);

            View decorView = getWindow().getDecorView();
            // Scales by window size over 32767 and adds the result to the image's current
            // position; for example, width 2000 and mouseX 3276 give 2000/32767*3276 ≈ 199.96,
            // which truncates to a 199 px shift.
            mouseTrackX = (int) (decorView.getWidth() / 32767.0 * mouseX) + mImageMouseTrack.getX();
            mouseTrackY = (int) (decorView.getHeight() / 32767.0 * mouseY) + mImageMouseTrack.getY();

            // Clamps the position so the whole image stays inside the window: left and top are
            // held at 0 or more, and with width 2000 and image width 100, X is capped at 1900.
            mouseTrackX = (mouseTrackX < 0 ? 0 : mouseTrackX);
            mouseTrackY = (mouseTrackY < 0 ? 0 : mouseTrackY);
            if (mouseTrackX > decorView.getWidth() - mImageMouseTrack.getWidth()) {
                mouseTrackX = decorView.getWidth() - mImageMouseTrack.getWidth();
            }
            if (mouseTrackY > decorView.getHeight() - mImageMouseTrack.getHeight()) {
                mouseTrackY = decorView.getHeight() - mImageMouseTrack.getHeight();
            }

            mImageMouseTrack.setX(mouseTrackX);
            mImageMouseTrack.setY(mouseTrackY);
        }


    }

    @Override
    public void onMacroReceived(byte[] macroBytes) {

    }

    @Override
    public void onSystemConfigurationChanged(Configuration newConfig) {

    }

    private void exit() {
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service != null) {
            // Returns the keyboard to normal mode before finishing; without a service, only finish
            // runs.
            service.setKeyBoardToNormalMode();
        }
        this.finish();
    }

}
