/*
 * Describes one gamepad model as a device profile. It assigns integer codes to its buttons, d-pad
 * and two sticks, and the constructor fills the inherited key list and the name and image maps.
 * newKeyMapping later builds a mapping for a code from the name and image returned by the
 * inherited getKeyName and getKeyImage. Raw byte reports are handed on, undecoded, to
 * KeyEventTestMode.
 */
package com.talneno.gameplatform.profile;

import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.keyboardsetter.R;

import java.util.List;

public class NewGamePadProfile extends DeviceProfile {
    //M键
    public static final int KEY_M1 = 0x00000001;
    public static final int KEY_M2 = 0x00000002;
    public static final int KEY_M3 = 0x00000003;
    public static final int KEY_M4 = 0x00000004;

    //左上
    public static final int KEY_L1 = 0x00000000A4;
    public static final int KEY_L2 = 0x00000000A5;

    //右上
    public static final int KEY_R1 = 0x00000000A7;
    public static final int KEY_R2 = 0x00000000A8;

    //操作键
    public static final int KEY_A = 0x000000A0;
    public static final int KEY_B = 0x000000A1;
    public static final int KEY_X = 0x000000A2;
    public static final int KEY_Y = 0x000000A3;

    //摇杆
    public static final int KEY_L3 = 0x00000000A6;
    public static final int KEY_R3 = 0x00000000A9;

    //系统键位
    public static final int KEY_BACK = 0x000000AA;
    public static final int KEY_START = 0x000000AB;
    public static final int KEY_O = 0x000000AC;
    public static final int KEY_HOME = 0x000000AD;
    public static final int KEY_TURBO = 0x000000AE;

    //十字键
    public static final int KEY_CROSS = 0x000000D0;
    public static final int KEY_CROSS_LEFT = 0x000000D1;
    public static final int KEY_CROSS_RIGHT = 0x000000D2;
    public static final int KEY_CROSS_UP = 0x000000D3;
    public static final int KEY_CROSS_DOWN = 0x000000D4;
    public static final int KEY_CROSS_LEFT_UP = 0x000000D5;
    public static final int KEY_CROSS_LEFT_DOWN = 0x000000D7;
    public static final int KEY_CROSS_RIGHT_UP = 0x000000D6;
    public static final int KEY_CROSS_RIGHT_DOWN = 0x000000D8;

    //左摇杆
    public static final int KEY_LEFT_JOYSTICK = 0x000000E0;
    public static final int KEY_LEFT_JOYSTICK_LEFT = 0x000000E1;
    public static final int KEY_LEFT_JOYSTICK_RIGHT = 0x000000E2;
    public static final int KEY_LEFT_JOYSTICK_UP = 0x000000E3;
    public static final int KEY_LEFT_JOYSTICK_DOWN = 0x000000E4;
    public static final int KEY_LEFT_JOYSTICK_LEFT_UP = 0x000000E5;
    public static final int KEY_LEFT_JOYSTICK_RIGHT_UP = 0x000000E6;
    public static final int KEY_LEFT_JOYSTICK_LEFT_DOWN = 0x000000E7;
    public static final int KEY_LEFT_JOYSTICK_RIGHT_DOWN = 0x000000E8;

    //右摇杆
    public static final int KEY_RIGHT_JOYSTICK = 0x000000F0;
    public static final int KEY_RIGHT_JOYSTICK_LEFT = 0x000000F1;
    public static final int KEY_RIGHT_JOYSTICK_RIGHT = 0x000000F2;
    public static final int KEY_RIGHT_JOYSTICK_UP = 0x000000F3;
    public static final int KEY_RIGHT_JOYSTICK_DOWN = 0x000000F4;
    public static final int KEY_RIGHT_JOYSTICK_LEFT_UP = 0x000000F5;
    public static final int KEY_RIGHT_JOYSTICK_RIGHT_UP = 0x000000F6;
    public static final int KEY_RIGHT_JOYSTICK_LEFT_DOWN = 0x000000F7;
    public static final int KEY_RIGHT_JOYSTICK_RIGHT_DOWN = 0x000000F8;

    /**
     * Fills the inherited collections that getKeyName and getKeyImage are asked about when
     * newKeyMapping runs.
     */
    public NewGamePadProfile() {

        // Sixteen buttons are added to keyList, in this order, and each gets a text name: M1 to
        // M4, A, B, X, Y, L1 to L3, R1 to R3, Back and Start.
        keyList.add(KEY_M1);
        keyNameMap.put(KEY_M1, "M1");
        keyList.add(KEY_M2);
        keyNameMap.put(KEY_M2, "M2");
        keyList.add(KEY_M3);
        keyNameMap.put(KEY_M3, "M3");
        keyList.add(KEY_M4);
        keyNameMap.put(KEY_M4, "M4");

        keyList.add(KEY_A);
        keyNameMap.put(KEY_A, "A");
        keyList.add(KEY_B);
        keyNameMap.put(KEY_B, "B");
        keyList.add(KEY_X);
        keyNameMap.put(KEY_X, "X");
        keyList.add(KEY_Y);
        keyNameMap.put(KEY_Y, "Y");
        keyList.add(KEY_L1);
        keyNameMap.put(KEY_L1, "L1");
        keyList.add(KEY_L2);
        keyNameMap.put(KEY_L2, "L2");
        keyList.add(KEY_L3);
        keyNameMap.put(KEY_L3, "L3");
        keyList.add(KEY_R1);
        keyNameMap.put(KEY_R1, "R1");
        keyList.add(KEY_R2);
        keyNameMap.put(KEY_R2, "R2");
        keyList.add(KEY_R3);
        keyNameMap.put(KEY_R3, "R3");
        keyList.add(KEY_BACK);
        keyNameMap.put(KEY_BACK, "Back");
        keyList.add(KEY_START);
        keyNameMap.put(KEY_START, "Start");

        // The O and Home buttons, the d-pad and both sticks get only an image resource, with no
        // name or keyList entry. They are therefore shown by picture rather than by text.
        keyImageMap.put(KEY_O, R.mipmap.m_o);
        keyImageMap.put(KEY_HOME, R.mipmap.m_home);

        keyImageMap.put(KEY_CROSS, R.mipmap.m_cross);
        keyImageMap.put(KEY_CROSS_LEFT, R.mipmap.c_left);
        keyImageMap.put(KEY_CROSS_RIGHT, R.mipmap.c_right);
        keyImageMap.put(KEY_CROSS_UP, R.mipmap.c_up);
        keyImageMap.put(KEY_CROSS_DOWN, R.mipmap.c_down);
        keyImageMap.put(KEY_CROSS_LEFT_UP, R.mipmap.c_left_up);
        keyImageMap.put(KEY_CROSS_RIGHT_UP, R.mipmap.cross_right_up);
        keyImageMap.put(KEY_CROSS_LEFT_DOWN, R.mipmap.c_left_down);
        keyImageMap.put(KEY_CROSS_RIGHT_DOWN, R.mipmap.cross_right_down);

        keyImageMap.put(KEY_LEFT_JOYSTICK, R.mipmap.m_left);
        keyImageMap.put(KEY_LEFT_JOYSTICK_LEFT, R.mipmap.l_left);
        keyImageMap.put(KEY_LEFT_JOYSTICK_RIGHT, R.mipmap.l_right);
        keyImageMap.put(KEY_LEFT_JOYSTICK_UP, R.mipmap.l_up);
        keyImageMap.put(KEY_LEFT_JOYSTICK_DOWN, R.mipmap.l_down);
        keyImageMap.put(KEY_LEFT_JOYSTICK_LEFT_UP, R.mipmap.l_left_up);
        keyImageMap.put(KEY_LEFT_JOYSTICK_RIGHT_UP, R.mipmap.l_right_up);
        keyImageMap.put(KEY_LEFT_JOYSTICK_LEFT_DOWN, R.mipmap.l_left_down);
        keyImageMap.put(KEY_LEFT_JOYSTICK_RIGHT_DOWN, R.mipmap.l_right_down);

        keyImageMap.put(KEY_RIGHT_JOYSTICK, R.mipmap.m_right);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_LEFT, R.mipmap.r_left);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_RIGHT, R.mipmap.r_right);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_UP, R.mipmap.r_up);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_DOWN, R.mipmap.r_down);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_LEFT_UP, R.mipmap.r_left_up);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_RIGHT_UP, R.mipmap.r_right_up);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_LEFT_DOWN, R.mipmap.r_left_down);
        keyImageMap.put(KEY_RIGHT_JOYSTICK_RIGHT_DOWN, R.mipmap.r_right_down);
    }

    /**
     * Builds a NormalKeyMapping that carries the code as given, along with the name and image
     * found for it.
     */
    @Override
    public KeyMapping newKeyMapping(long keyCode) {
        KeyMapping keyMapping = new NormalKeyMapping();
        keyMapping.setCode(keyCode);
        // The cast to int keeps only the low 32 bits, so 0x1000000A0L becomes 0xA0 and is looked
        // up like KEY_A. Every code declared in this class fits in an int, so the cast loses
        // nothing for them.
        keyMapping.setName(getKeyName((int)keyCode));
        keyMapping.setImage(getKeyImage((int)keyCode));
        return keyMapping;
    }

    @Override
    public List<KeyEvent> newKeyEvent(byte[] keyData) {
        return null;
    }

    /**
     * Wraps the raw report bytes without inspecting them; any decoding is left to
     * KeyEventTestMode.
     */
    @Override
    public KeyEventTestMode newKeyEventTestMode(byte[] keyData) {
        return new KeyEventTestMode(keyData);
    }

    @Override
    public Class getTestKeyActivityClass() {
        return null;
    }
}
