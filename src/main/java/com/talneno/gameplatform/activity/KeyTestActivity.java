/*
 * Runs a live controller test screen. The activity registers as a keyboard-service listener in
 * onCreate, and each test-mode frame then does three things: it moves the two stick images, fills
 * the two trigger progress bars, and switches every button view between its normal and pressed
 * look. Button views are wrapped in Key objects held in keyList. The fixed Keys are built first in
 * initView. The face and system buttons are added afterwards from the AppearanceKey entry chosen
 * by the device's physical appearance, and that same entry also relabels the text fields. The back
 * image, onDestroy and an unavailable keyboard all leave through exit, which switches the keyboard
 * to normal mode and then finishes.
 */
package com.talneno.gameplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.entity.Device;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.service.KeyBoardService;
import com.talneno.gameplatform.util.Utils;
import com.talneno.gameplatform.view.VibrationDialog;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyTestActivity extends Activity implements KeyBoardService.KeyBoardServiceListener {

    private ImageView mImageBack;
    private ImageView mImageVibration;

    private ImageView mImageLTwo;
    private ImageView mImageRTwo;
    private RelativeLayout mRelativeLeftRocker;
    private RelativeLayout mRelativeRightRocker;
    private ImageView mImageLeftRocker;
    private ImageView mImageRightRocker;
    private TextView mTextLeftRocker;
    private TextView mTextRightRocker;
    private ProgressBar mProgressLt;
    private ProgressBar mProgressRt;

    private TextView mTextA;
    private TextView mTextB;
    private TextView mTextX;
    private TextView mTextY;
    private TextView mTextBack;
    private TextView mTextStart;
    private TextView mTextI;
    private TextView mTextMenu;
    private TextView mTextPower;

    /**
     * Base position passed to setX/setY for a centred stick image; the stick labels sit at +26,+18
     * from it (see rockerMove).
     */
    private int mCenterX = 58;
    private int mCenterY = 58;

    /**
     * Bound to the main looper, so the delayed first stick placement runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by Device.getPhysicalAppearance(); initAppearanceMap fills only the entries 0 and 1.
     */
    private Map<Integer, List<AppearanceKey>> appearanceMap = new HashMap<>();

    /**
     * Every highlightable button; onKeyBoardTestMode walks the whole list on each frame, so any
     * Key added here is refreshed on every report.
     */
    private List<Key> keyList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The superclass receives whatever Utils.attachBaseContext returns for newBase, not
        // newBase itself.
        super.attachBaseContext(Utils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.fullScreen(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_key_test);

        // Paired with removeListener in onDestroy, so frames stop reaching this screen once it is
        // destroyed.
        ApplicationContext.getInstance().getKeyBoardService().addListener(this);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked here, unlike in onCreate; exit then switches the keyboard to normal mode
        // and calls finish.
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service != null) {
            service.removeListener(this);
        }
        exit();
    }

    public void initView() {
        // These twelve Keys are the same for every device. They are created after setContentView
        // so that findViewById inside Key can find their views.
        keyList.add(new Key(this, 4096, R.id.iv_l_one, R.mipmap.l_one_bg, R.mipmap.l_one_selected));

        keyList.add(new Key(this,32768,R.id.iv_r_one,R.mipmap.r_one_bg,R.mipmap.r_one_selected));

        keyList.add(new Key(this,256,R.id.iv_up,R.mipmap.up_key,R.mipmap.up_key_selected));

        keyList.add(new Key(this,64,R.id.iv_left,R.mipmap.left_key,R.mipmap.left_key_selected));

        keyList.add(new Key(this,512,R.id.iv_down,R.mipmap.down_key,R.mipmap.down_key_selected));

        keyList.add(new Key(this,128,R.id.iv_right,R.mipmap.right_key,R.mipmap.right_key_selected));

        // These pass colour resources: Key applies them as text colour if the view is a TextView,
        // or as a background if it is an ImageView.
        keyList.add(new Key(this,16777216,R.id.tv_m1,R.color.black,R.color.menu));

        keyList.add(new Key(this,33554432,R.id.tv_m2,R.color.black,R.color.menu));

        keyList.add(new Key(this,67108864,R.id.tv_m3,R.color.black,R.color.menu));

        keyList.add(new Key(this,134217728,R.id.tv_m4,R.color.black,R.color.menu));

        // The stick images get a pressed background here and are also moved by rockerMove, so one
        // view carries both the position and the click state.
        keyList.add(new Key(this,16384,R.id.iv_left_rocker,R.drawable.rocker,R.drawable.left_rocker_selected));
        keyList.add(new Key(this,131072,R.id.iv_right_rocker,R.drawable.rocker,R.drawable.right_rocker_selected));

        mImageBack = findViewById(R.id.iv_back);
        mImageVibration = findViewById(R.id.iv_vibration);
        mImageLTwo = findViewById(R.id.iv_l_two);
        mImageRTwo = findViewById(R.id.iv_r_two);
        mRelativeLeftRocker = findViewById(R.id.rl_left_rocker);
        mRelativeRightRocker = findViewById(R.id.rl_right_rocker);
        mImageLeftRocker = findViewById(R.id.iv_left_rocker);
        mImageRightRocker = findViewById(R.id.iv_right_rocker);
        mTextLeftRocker = findViewById(R.id.tv_left_rocker);
        mTextRightRocker = findViewById(R.id.tv_right_rocker);
        mProgressLt = findViewById(R.id.pb_lt);
        mProgressRt = findViewById(R.id.pb_rt);

        mTextA = findViewById(R.id.tv_a);
        mTextB = findViewById(R.id.tv_b);
        mTextX = findViewById(R.id.tv_x);
        mTextY = findViewById(R.id.tv_y);
        mTextBack = findViewById(R.id.tv_back);
        mTextStart = findViewById(R.id.tv_start);
        mTextI = findViewById(R.id.tv_i);
        mTextMenu = findViewById(R.id.tv_menu);
        mTextPower = findViewById(R.id.tv_power);

        // Leaving through exit switches the keyboard to normal mode before the screen closes.
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Must run after the findViewById calls above, because initAppearanceMap stores mTextA and
        // the other text fields, which are still null before them.
        initPhysicalAppearance();

        mImageVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVibrationDialog();
            }
        });

        // Clips each stick area to a rounded rectangle with a 110-pixel corner radius, so the
        // stick image is not drawn outside that shape when it moves.
        mRelativeLeftRocker.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 110f);
            }
        });
        mRelativeLeftRocker.setClipToOutline(true);

        mRelativeRightRocker.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 110f);
            }
        });
        mRelativeRightRocker.setClipToOutline(true);

        // After 500 ms both sticks are placed at 128,128, which viewMove turns into a 1,1 offset:
        // images at 59,59 and labels at 85,77.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rockerMove(mImageLeftRocker, mTextLeftRocker, 128, 128);
                rockerMove(mImageRightRocker, mTextRightRocker, 128, 128);
            }
        }, 500);
    }

    /**
     * Only disconnection and test-mode frames are acted on; the other listener callbacks do
     * nothing on this screen.
     */
    @Override
    public void onKeyBoardConnected() {

    }

    @Override
    public void onKeyBoardConnecting() {

    }

    @Override
    public void onKeyBoardEvent(KeyEvent keyEvent) {

    }

    @Override
    public void onKeyBoardDisconnected() {

        // A disconnect closes the screen only when there is no service or the service reports no
        // keyboard available; otherwise the screen stays open.
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service == null || !service.isKeyBoardAvailable()) {
            exit();
        }

    }

    @Override
    public void onKeyBoardEdition(String version) {

    }

    @Override
    public void onKeyBoardFirmwareVersion(String getFirmwareVersion) {

    }

    @Override
    public void onMacroReceived(byte[] data) {

    }

    @Override
    public void onScreenRestore() {

    }

    @Override
    public void onSystemConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onKeyBoardTestMode(KeyEventTestMode keyEventTestMode) {
        // value is compared with 8192 and 65536 for the triggers below, while getKeys supplies the
        // list of codes checked by the button loop.
        long value = keyEventTestMode.getKeyValue();
        rockerMove(mImageLeftRocker, mTextLeftRocker, keyEventTestMode.leftRockerXValue, keyEventTestMode.leftRockerYValue);
        rockerMove(mImageRightRocker, mTextRightRocker, keyEventTestMode.rightRockerXValue, keyEventTestMode.rightRockerYValue);

        // L2 trigger
        if (value != 8192L && keyEventTestMode.leftKeyLTwoValue == 0) {
            // The trigger shows pressed when value is 8192 or the analog value is nonzero. The bar
            // then takes the analog value, so a press reported with analog 0 lights the image but
            // leaves the bar empty.
            mImageLTwo.setBackgroundResource(R.mipmap.l_two_bg);
            mProgressLt.setProgress(0);
        } else {
            mImageLTwo.setBackgroundResource(R.mipmap.l_two_selected);
            mProgressLt.setProgress(keyEventTestMode.leftKeyLTwoValue);
        }
        // R2 trigger
        if (value != 65536L && keyEventTestMode.rightKeyRTwoValue == 0) {
            // Same rule as above, with 65536 and the right analog value.
            mImageRTwo.setBackgroundResource(R.mipmap.r_two_bg);
            mProgressRt.setProgress(0);
        } else {
            mImageRTwo.setBackgroundResource(R.mipmap.r_two_selected);
            mProgressRt.setProgress(keyEventTestMode.rightKeyRTwoValue);
        }

        // Each Key gets one doAction per frame. keyCode stays 0 when the Key's code is absent from
        // getKeys, which doAction treats as released, so released buttons are reset on every
        // frame.
        for(Key key:keyList) {
            long keyCode = 0;
            for(int keyValue:keyEventTestMode.getKeys()) {
                //若是右肩键右摇杆击键了显示右摇杆被击
                if (keyValue == 262144
                ||  keyValue == 524288
                ){
                    // Codes 262144 and 524288 are both shown on the right stick Key (131072); this
                    // reassignment changes only the loop variable, not the list.
                    keyValue = 131072;
                }
                if (key.getKeyCode() == keyValue) {
                    keyCode = keyValue;
                    break;
                }
            }
            // Example: if getKeys holds 1 and 256, the Key for 1 gets doAction(1) and lights,
            // while the Key for 4 gets doAction(0) and returns to its normal look.
            key.doAction(keyCode);
        }
    }

    /**
     * Reached from the back image, onDestroy and onKeyBoardDisconnected, so it can run more than
     * once for the same screen.
     */
    private void exit() {
        KeyBoardService service = ApplicationContext.getInstance().getKeyBoardService();
        if (service != null) {
            service.setKeyBoardToNormalMode();
        }
        finish();
    }

    private void showVibrationDialog() {
        VibrationDialog dialog = new VibrationDialog(this);
        dialog.show();
    }

    private void startAnimation(View view, int fromX, int fromY, int toX, int toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(500);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // Offsets the view from its center by the stick value (127 is neutral), clamped to +/-70
    private void viewMove(View view, int x, int y, int centerX, int centerY) {
        // Example: x=255 gives 128, clamped to 70, so setX(58+70)=128; x=0 gives -127, clamped to
        // -70, so setX(-12).
        if (y != 127) {
            y = y - 127;
        } else {
            y = 0;
        }
        if (x != 127) {
            x = x - 127;
        } else {
            x = 0;
        }
        x = Math.min(Math.max(x, -70), 70);
        y = Math.min(Math.max(y, -70), 70);
        view.setX(centerX + x);
        view.setY(centerY + y);
    }

    private void rockerMove(ImageView imageView, TextView textView, int x, int y) {
        viewMove(imageView, x, y, mCenterX, mCenterY);
        // The label gets the same offset as the image from a base shifted by 26,18, so it moves
        // together with the stick image.
        viewMove(textView, x, y, mCenterX + 26, mCenterY + 18);
    }

    private void initPhysicalAppearance() {
        // The map must be filled first; list is then the entry for the device's appearance, and
        // each text field gets that entry's label.
        initAppearanceMap();

        Device device = ApplicationContext.getInstance().getDevice();

        List<AppearanceKey> list = appearanceMap.get(device.getPhysicalAppearance());
        for (AppearanceKey key : list) {
            key.textView.setText(getString(key.resId));
        }

        // The view each code lights comes from the same entry. On appearance 1, code 1 lights
        // tv_b, whose field entry 1 labels A; on appearance 0 it lights tv_a, also labelled A.
        int aViewId = getViewId(list,1);
        int bViewId = getViewId(list,2);
        int xViewId = getViewId(list,4);
        int yViewId = getViewId(list,8);

        int iViewId = getViewId(list,4194304);
        int startViewId = getViewId(list,2048);
        int menuViewId = getViewId(list,2097152);
        int backViewId = getViewId(list,1048576);
        int powerViewId = getViewId(list,8388608);

        // These nine Keys are appended after the fixed twelve. A code missing from the list gives
        // view id 0; if no view carries that id, the Key's view is null and doAction skips it.
        keyList.add(new Key(this,1,aViewId,R.color.white,R.color.a));

        keyList.add(new Key(this,2,bViewId,R.color.white,R.color.b));

        keyList.add(new Key(this,4,xViewId,R.color.white,R.color.x));

        keyList.add(new Key(this,8,yViewId,R.color.white,R.color.y));

        keyList.add(new Key(this,4194304,iViewId,R.color.black,R.color.menu));

        keyList.add(new Key(this,2048,startViewId,R.color.black,R.color.menu));

        keyList.add(new Key(this,2097152,menuViewId,R.color.black,R.color.menu));

        keyList.add(new Key(this,1048576,backViewId,R.color.black,R.color.menu));

        keyList.add(new Key(this,8388608,powerViewId,R.color.black,R.color.menu));
    }

    private void initAppearanceMap() {
        // In entry 0, each code's label and its highlighted view are the same text field.
        List<AppearanceKey> NormalList = new ArrayList<>();
        NormalList.add(new AppearanceKey(1, mTextA, R.id.tv_a, R.string.A));
        NormalList.add(new AppearanceKey(2, mTextB, R.id.tv_b, R.string.B));
        NormalList.add(new AppearanceKey(4, mTextX, R.id.tv_x, R.string.X));
        NormalList.add(new AppearanceKey(8, mTextY, R.id.tv_y, R.string.Y));
        NormalList.add(new AppearanceKey(4194304, mTextI, R.id.tv_i, R.string.TURBO));
        NormalList.add(new AppearanceKey(2048, mTextStart, R.id.tv_start, R.string.START));
        NormalList.add(new AppearanceKey(2097152, mTextMenu, R.id.tv_menu, R.string.MENU));
        NormalList.add(new AppearanceKey(1048576, mTextBack, R.id.tv_back, R.string.BACK));
        NormalList.add(new AppearanceKey(8388608, mTextPower, R.id.tv_power, R.string.POWER));
        appearanceMap.put(0, NormalList);

        // In entry 1, A/B and X/Y swap, and the I, back and power fields rotate, while start and
        // menu stay put. Checked entry by entry, each code still lights the field showing the
        // label that code has in entry 0.
        List<AppearanceKey> swappedList = new ArrayList<>();
        swappedList.add(new AppearanceKey(1, mTextA, R.id.tv_b, R.string.B));
        swappedList.add(new AppearanceKey(2, mTextB, R.id.tv_a, R.string.A));
        swappedList.add(new AppearanceKey(4, mTextX, R.id.tv_y, R.string.Y));
        swappedList.add(new AppearanceKey(8, mTextY, R.id.tv_x, R.string.X));
        swappedList.add(new AppearanceKey(4194304, mTextI, R.id.tv_power, R.string.BACK));
        swappedList.add(new AppearanceKey(2048, mTextStart, R.id.tv_start, R.string.START));
        swappedList.add(new AppearanceKey(2097152, mTextMenu, R.id.tv_menu, R.string.MENU));
        swappedList.add(new AppearanceKey(1048576, mTextBack, R.id.tv_i, R.string.POWER));
        swappedList.add(new AppearanceKey(8388608, mTextPower, R.id.tv_back, R.string.TURBO));
        appearanceMap.put(1, swappedList);
    }

    /**
     * Linear search by code: returns the first match, or 0 when the code is absent.
     */
    private int getViewId(List<AppearanceKey> appearanceKeyList, int key) {
        for (AppearanceKey appearanceKey : appearanceKeyList) {
            if (appearanceKey.key == key) {
                return appearanceKey.viewId;
            }
        }
        return 0;
    }

    /**
     * Binds one button code to one view and its two looks. The view is looked up once in the
     * constructor, so the layout must already be set.
     */
    private static class Key {

        private int keyCode;
        private View view;
        private Activity activity;
        private int normalResourceId;
        private int selectedResourceId;

        Key(Activity activity, int key, int viewId, int normalResourceId, int selectedResourceId) {
            view = activity.findViewById(viewId);
            this.normalResourceId = normalResourceId;
            this.selectedResourceId = selectedResourceId;
            this.activity = activity;
            this.keyCode = key;
        }

        int getKeyCode() {
            return keyCode;
        }

        void doAction(long key) {
            // isKeyDown is true only when the caller passes this Key's own code; any other value,
            // including 0, selects the normal look.
            boolean isKeyDown = (keyCode == key);
            // A view that is neither type, or is null, is left untouched.
            if (view instanceof ImageView) {
                doForImageView(isKeyDown);
            } else if (view instanceof TextView) {
                doForTextView(isKeyDown);
            }
        }

        private void doForImageView(boolean isKeyDown) {
            if (isKeyDown) {
                view.setBackgroundResource(selectedResourceId);
            } else {
                view.setBackgroundResource(normalResourceId);
            }
        }

        private void doForTextView(boolean isKeyDown) {
            TextView textView = (TextView) view;
            if (isKeyDown) {
                // Both ids are colour resources here, resolved through the activity's resources.
                textView.setTextColor(activity.getResources().getColor(selectedResourceId));
            } else {
                textView.setTextColor(activity.getResources().getColor(normalResourceId));
            }
        }

    }

    /**
     * One row of an appearance entry: the code, the text field to relabel, the view id that Key
     * should highlight for that code, and the label string.
     */
    private static class AppearanceKey {

        private int key;
        private TextView textView;
        private int viewId;
        private int resId;

        public AppearanceKey(int key, TextView textView, int viewId, int resId) {
            this.key = key;
            this.textView = textView;
            this.viewId = viewId;
            this.resId = resId;
        }

    }

}
