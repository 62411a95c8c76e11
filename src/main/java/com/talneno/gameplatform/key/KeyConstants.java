/*
 * Holds tables and integer codes shared across the key package: two lists of device identifier
 * strings filled once when the class loads, a map from integer type values to Android string
 * resource IDs, type constants and command codes. The static blocks run before any field of the
 * class is first read, so the lists and the map are already filled when other code reaches them.
 * Every collection here is a plain mutable one that any caller can change.
 */
package com.talneno.gameplatform.key;

import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyConstants {
    /**
     * Identifiers are stored as exact strings and a lookup such as contains compares them
     * case-sensitively, so the entries below that differ only in letter case let either spelling
     * match.
     */
    public static final List<String> keyBoardList = new ArrayList<>();
    public static final List<String> gamePadList = new ArrayList<>();

    static {
        keyBoardList.add("960100");

        gamePadList.add("950300");
        gamePadList.add("950301");
        gamePadList.add("950302");
        gamePadList.add("950350");
        gamePadList.add("950351");

        gamePadList.add("9503B0");
        gamePadList.add("9503b0");
        gamePadList.add("9505A0");
        gamePadList.add("9505a0");

        gamePadList.add("5512F0");
        gamePadList.add("5512f0");
    }

    public static final int TYPE_GAME_PAD = 1;
    public static final int TYPE_KEY_BOARD = 2;
    public static final int TYPE_NEW_GAME_PAD = 3;
    /**
     * Keys include the single-bit values 1, 2, 4, 8, 16 and 64 as well as 3, 5, 6 and 7; keys 1
     * and 8 point at the same string resource, and get on a key not listed returns null.
     */
    public static Map<Integer, Integer> typeNameMap = new HashMap<Integer, Integer>();
    static {
        typeNameMap.put(1, R.string.ordinary_touch);
        typeNameMap.put(2, R.string.binding_left_rocker);
        typeNameMap.put(4, R.string.binding_right_rocker);
        typeNameMap.put(8, R.string.ordinary_touch);
        typeNameMap.put(16, R.string.intelligent_rocker);
        typeNameMap.put(64, R.string.one_click_dual_use);
        typeNameMap.put(3, R.string.look_map);
        typeNameMap.put(5, R.string.cancel_skill_release);
        typeNameMap.put(6, R.string.auxiliary_shooting);
        typeNameMap.put(7, R.string.macro_definition);
    }

    /**
     * Command codes are not contiguous and are grouped by purpose rather than by value; each value
     * is distinct except the pair noted at the end, so a new code needs checking against the whole
     * list.
     */
    public static final int CMD_SET_KEYBOARD_MODE = 1;
    public static final int CMD_SET_SCREEN_SIZE = 2;
    public static final int CMD_KEY_EVENT = 3;

    public static final int CMD_RESET_KEYBOARD = 5;
    public static final int CMD_ENABLE_OTA = 6;
    public static final int CMD_TEST_MODE = 7;
    public static final int CMD_BLUETOOTH_HOST_STATE_QUERY = 8;
    public static final int CMD_KEYBOARD_EDITION = 9;///键盘型号查询
    public static final int CMD_KEYBOARD_TEST_MODE = 23;///键盘测试模式
    //query command
    public static final int CMD_QUERY_DEFAULT_PAGE = 14;//查询默认页面
    public static final int CMD_QUERY_ELECTRIC_QUANTITY = 49;
    public static final int CMD_QUERY_SLEEP_TIME = 50;
    public static final int CMD_QUERY_DEVICE_TYPE_PLATFORM = 48;

    //set command
    public static final int CMD_SET_KEY_MAPPING = 13;
    public static final int CMD_SET_KEY_MAPPING_END = 29;
    public static final int CMD_SET_SLEEP_TIME = 51;
    public static final int CMD_SET_PROFILE_END = 52;
    public static final int CMD_SET_VIBRATION_LEVEL = 53;
    public static final int CMD_SET_PLATFORM = 54;
    public static final int CMD_SET_MACRO_BURST_RATE = 55;
    public static final int CMD_QUERY_MACRO_TRIGGER = 56;
    public static final int CMD_SET_MACRO_TRIGGER = 57;
    public static final int CMD_SET_MACRO_DEFINITION_SUB_KEYS = 58;
    public static final int CMD_QUERY_MACRO_DEFINITION_DEFAULT_MAPPING_KEY = 59;
    public static final int CMD_SET_MACRO_DEFINITION_DEFAULT_MAPPING_KEY = 60;
    public static final int CMD_SET_MACRO_KEY_MAPPING = 61;
    public static final int CMD_SET_MACRO_ROCKER_LINEAR = 62;
    public static final int CMD_SET_MACRO_ROCKER_3D = 63;


    public static final int CMD_SET_MACRO_KEY = 45;
    public static final int CMD_SET_MACRO_KEY_TRIGGER_MODE = 46;
    public static final int CMD_SET_MACRO_TERMINATION_KEY = 47;

    ///手柄
    public static final int CMD_KEY_MOUSE_KEY_EVENT = 19;
    public static final int CMD_COMPLETE_SELF_CALIBRATION = 67;

    ///手柄录制宏命令
    public static final int CMD_MACRO_KEY_EVENT = 64;
    public static final int CMD_START_SELF_CALIBRATION = 65;
    public static final int CMD_END_SELF_CALIBRATION = 66;
    public static final int CMD_PHYSICAL_APPEARANCE = 68;
    public static final int CMD_TEST_VIBRATION_FORCE = 69;
    public static final int CMD_START_RECORD_MACRO = 70;
    public static final int CMD_STOP_RECORD_MACRO = 71;
    public static final int CMD_REPORT_MACRO = 72;
    public static final int CMD_END_REPORT_MACRO = 73;
    public static final int CMD_QUERY_LIGHTING_EFFECT = 74;
    public static final int CMD_SET_LIGHTING_EFFECT = 75;
    //UPGRADE
    public static final int CMD_QUERY_DEVICE_OTA_WHETHER_READY = 80;
    public static final int CMD_GET_SENT_BYTES_NUMBER = 81;
    public static final int CMD_SET_DATA_SEND = 82;
    /**
     * This and CMD_USB_UPGRADE_MODE both equal 83, so code cannot tell them apart and one switch
     * cannot use both as case labels.
     */
    public static final int CMD_QUERY_DEVICE_OTA_WHETHER_COMPLETE = 83;
    public static final int CMD_USB_UPGRADE_MODE = 83;
}
