/*
 * Describes a game pad's buttons as single-bit codes. The constructor registers each code in
 * display order with a label, and images for part of them. newKeyMapping chooses a joystick or
 * plain mapping by code and attaches the image, while newKeyEvent wraps a raw report as exactly
 * one KeyEvent. The test-mode parser and the key test activity come from here too.
 */
package com.talneno.gameplatform.profile;

import com.talneno.gameplatform.activity.KeyTestActivity;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.keyboardsetter.R;

import java.util.Collections;
import java.util.List;

public class GamePadProfile extends DeviceProfile {

    /**
     * Each code is a distinct bit, so any set of keys fits in one int as a bit mask; for example
     * A|Start = 1|2048 = 2049.
     */
    public final static int KEY_A = 1;
    public final static int KEY_B = 2;
    public final static int KEY_X = 4;
    public final static int KEY_Y = 8;
    public final static int KEY_L = 16;
    public final static int KEY_R = 32;
    public final static int KEY_Left = 64;
    public final static int KEY_Right = 128;
    public final static int KEY_Up = 256;
    public final static int KEY_Down = 512;
    public final static int KEY_Select = 1024;
    public final static int KEY_Start = 2048;
    public final static int KEY_L1 = 4096;
    public final static int KEY_L2 = 8192;
    public final static int KEY_L3 = 16384;
    public final static int KEY_R1 = 32768;
    public final static int KEY_R2 = 65536;
    public final static int KEY_R3 = 131072;
    /**
     * These are 1<<18 and 1<<19, and the series continues with explicit shifts from 1<<20.
     */
    public final static int KEY_Joystick1 = 262144;
    public final static int KEY_Joystick2 = 524288;
    public final static int KEY_Back = 1 << 20;
    public final static int KEY_Menu = 1 << 21;
    public final static int KEY_I = 1 << 22;
    public final static int KEY_Power = 1 << 23;

    /**
     * M1 to M4 take bits 24 to 27, giving 28 keys in all, every one below the int sign bit.
     */
    public final static int KEY_M1 = 1 << 24;
    public final static int KEY_M2 = 1 << 25;
    public final static int KEY_M3 = 1 << 26;
    public final static int KEY_M4 = 1 << 27;

    /**
     * The order of keyList.add calls sets the order returned by getKeyList, and every listed key
     * also gets a name.
     */
    public GamePadProfile() {
        // 注册键列表顺序
        keyList.add(KEY_A);
        keyNameMap.put(KEY_A, "A");
        keyList.add(KEY_B);
        keyNameMap.put(KEY_B, "B");
        keyList.add(KEY_X);
        keyNameMap.put(KEY_X, "X");
        keyList.add(KEY_Y);
        keyNameMap.put(KEY_Y, "Y");
        keyList.add(KEY_L);
        keyNameMap.put(KEY_L, "L");
        keyList.add(KEY_R);
        keyNameMap.put(KEY_R, "R");
        keyList.add(KEY_Left);
        keyNameMap.put(KEY_Left, "Left");
        keyList.add(KEY_Right);
        keyNameMap.put(KEY_Right, "Right");
        keyList.add(KEY_Up);
        keyNameMap.put(KEY_Up, "Up");
        keyList.add(KEY_Down);
        keyNameMap.put(KEY_Down, "Down");
        keyList.add(KEY_Select);
        keyNameMap.put(KEY_Select, "Select");
        keyList.add(KEY_Start);
        keyNameMap.put(KEY_Start, "Start");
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
        keyList.add(KEY_Joystick1);
        keyNameMap.put(KEY_Joystick1, "J1");
        keyList.add(KEY_Joystick2);
        keyNameMap.put(KEY_Joystick2, "J2");
        keyList.add(KEY_Back);
        keyNameMap.put(KEY_Back, "Back");
        keyList.add(KEY_Menu);
        keyNameMap.put(KEY_Menu, "Menu");
        keyList.add(KEY_I);
        keyNameMap.put(KEY_I, "I");
        keyList.add(KEY_Power);
        keyNameMap.put(KEY_Power, "Power");

        keyList.add(KEY_M1);
        keyNameMap.put(KEY_M1, "M1");
        keyList.add(KEY_M2);
        keyNameMap.put(KEY_M2, "M2");
        keyList.add(KEY_M3);
        keyNameMap.put(KEY_M3, "M3");
        keyList.add(KEY_M4);
        keyNameMap.put(KEY_M4, "M4");

        // 注册图片
        keyImageMap.put(KEY_A, R.mipmap.key_a);
        // Only twelve keys get images: A, B, X, Y, the four directions, Select, Start, J1 and J2.
        // getKeyImage returns null for the rest, such as L1, Power or M1.
        keyImageMap.put(KEY_B, R.mipmap.key_b);
        keyImageMap.put(KEY_X, R.mipmap.key_x);
        keyImageMap.put(KEY_Y, R.mipmap.key_y);
        keyImageMap.put(KEY_Left, R.mipmap.key_left);
        keyImageMap.put(KEY_Right, R.mipmap.key_right);
        keyImageMap.put(KEY_Up, R.mipmap.key_up);
        keyImageMap.put(KEY_Down, R.mipmap.key_down);
        keyImageMap.put(KEY_Select, R.mipmap.key_select);
        keyImageMap.put(KEY_Start, R.mipmap.key_start);
        keyImageMap.put(KEY_Joystick1, R.mipmap.key_j1);
        keyImageMap.put(KEY_Joystick2, R.mipmap.key_j2);
    }


    @Override
    public KeyMapping newKeyMapping(long keyCode) {
        KeyMapping keyMapping;
        // The long code is compared with the widened int constants. Only the two joysticks get
        // JoyStickKeyMapping, and every other code, including ones not in keyList, gets
        // NormalKeyMapping.
        if (keyCode == KEY_Joystick1 || keyCode == KEY_Joystick2) {
            keyMapping = new JoyStickKeyMapping();
        } else {
            keyMapping = new NormalKeyMapping();
        }
        keyMapping.setCode(keyCode);
        // The int cast keeps the low 32 bits, which hold every code defined here. Keys without an
        // image pass null to setImage.
        keyMapping.setImage(getKeyImage((int) keyCode));
        return keyMapping;
    }

    @Override
    public List<KeyEvent> newKeyEvent(byte[] value) {
        // A game pad report always yields one event. singletonList returns an immutable list, so
        // adding to it throws UnsupportedOperationException.
        return Collections.singletonList(new com.talneno.gameplatform.key.cmd.KeyEvent(value));
    }

    @Override
    public KeyEventTestMode newKeyEventTestMode(byte[] value) {
        return new KeyEventTestMode(value);
    }

    @Override
    public Class getTestKeyActivityClass() {
        return KeyTestActivity.class;
    }
}
