/*
 * Describes a combined keyboard and mouse input device for the key-mapping layer. It declares an
 * integer code for every key, registers each code with a display label and, for a few, an image,
 * and turns raw device reports into lists of key events. Single-byte codes come straight from the
 * report's keyboard bytes. Modifiers, mouse buttons, the wheel and two joystick codes sit above
 * 0xff so they cannot collide with them. newKeyEvent(byte[]) reads a fixed-layout report and fans
 * it out to helpers that all append to one shared list in a set order, while newKeyMapping picks a
 * joystick or normal mapping for a code.
 */
package com.talneno.gameplatform.profile;

import com.talneno.gameplatform.activity.KeyMouseTestActivity;
import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.mapping.JoyStickKeyMapping;
import com.talneno.gameplatform.key.mapping.KeyMapping;
import com.talneno.gameplatform.key.mapping.NormalKeyMapping;
import com.talneno.keyboardsetter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Extends DeviceProfile, whose keyList, keyNameMap and keyImageMap the constructor fills and whose
 * getKeyImage newKeyMapping reads; a code that newKeyEvent can report but the constructor does not
 * register has no name or image entry here.
 */
public class KeyBoardProfile extends DeviceProfile {


    /**
     * Codes 0x0 to 0xa4 are the values that may appear in the seven keyboard bytes of a report,
     * and setKeyboardValues passes any non-zero one through unchanged as an event code, so each
     * constant must keep exactly its value.
     */
    public static final int KEY_BOARD_RESRVED = 0x0;
    public static final int KEY_BOARD_ERRORROLLOVER = 0x1;
    public static final int KEY_BOARD_POSTFAIL = 0x2;
    public static final int KEY_BOARD_ERRORUNDEFINED = 0x3;
    /**
     * Letters run from A = 0x04 to Z = 0x1d in alphabet order, so a letter's code is 0x04 plus its
     * zero-based position; for example W is 0x04 + 22 = 0x1a, the value isWasd compares against.
     */
    public static final int KEY_BOARD_A = 0x4;
    public static final int KEY_BOARD_B = 0x5;
    public static final int KEY_BOARD_C = 0x6;
    public static final int KEY_BOARD_D = 0x7;
    public static final int KEY_BOARD_E = 0x8;
    public static final int KEY_BOARD_F = 0x9;
    public static final int KEY_BOARD_G = 0xa;
    public static final int KEY_BOARD_H = 0xb;
    public static final int KEY_BOARD_I = 0xc;
    public static final int KEY_BOARD_J = 0xd;
    public static final int KEY_BOARD_K = 0xe;
    public static final int KEY_BOARD_L = 0xf;
    public static final int KEY_BOARD_M = 0x10;
    public static final int KEY_BOARD_N = 0x11;
    public static final int KEY_BOARD_O = 0x12;
    public static final int KEY_BOARD_P = 0x13;
    public static final int KEY_BOARD_Q = 0x14;
    public static final int KEY_BOARD_R = 0x15;
    public static final int KEY_BOARD_S = 0x16;
    public static final int KEY_BOARD_T = 0x17;
    public static final int KEY_BOARD_U = 0x18;
    public static final int KEY_BOARD_V = 0x19;
    public static final int KEY_BOARD_W = 0x1a;
    public static final int KEY_BOARD_X = 0x1b;
    public static final int KEY_BOARD_Y = 0x1c;
    public static final int KEY_BOARD_Z = 0x1d;
    /**
     * Digits 1 to 9 run from 0x1e to 0x26 and 0 comes last at 0x27, not first; for example 5 is
     * 0x1e + 4 = 0x22.
     */
    public static final int KEY_BOARD_1 = 0x1e;
    public static final int KEY_BOARD_2 = 0x1f;
    public static final int KEY_BOARD_3 = 0x20;
    public static final int KEY_BOARD_4 = 0x21;
    public static final int KEY_BOARD_5 = 0x22;
    public static final int KEY_BOARD_6 = 0x23;
    public static final int KEY_BOARD_7 = 0x24;
    public static final int KEY_BOARD_8 = 0x25;
    public static final int KEY_BOARD_9 = 0x26;
    public static final int KEY_BOARD_0 = 0x27;
    public static final int KEY_BOARD_ENTER = 0x28;
    public static final int KEY_BOARD_ESC = 0x29;
    public static final int KEY_BOARD_BACKSPACE = 0x2a;
    public static final int KEY_BOARD_TAB = 0x2b;
    public static final int KEY_BOARD_SPACEBAR = 0x2c;
    public static final int KEY_BOARD_MIS = 0x2d;
    public static final int KEY_BOARD_EQU = 0x2e;
    public static final int KEY_BOARD_OQO = 0x2f;
    public static final int KEY_BOARD_EQO = 0x30;
    public static final int KEY_BOARD_BSL = 0x31;
    public static final int KEY_BOARD_NUP = 0x32;  //Non-US #
    public static final int KEY_BOARD_COL = 0x33;
    public static final int KEY_BOARD_CC = 0x34;
    public static final int KEY_BOARD_GAT = 0x35;
    public static final int KEY_BOARD_CMA = 0x36;
    public static final int KEY_BOARD_DOT = 0x37;
    public static final int KEY_BOARD_SL = 0x38;
    public static final int KEY_BOARD_CAPSLOCK = 0x39;
    /**
     * F1 to F12 run from 0x3a to 0x45, so F1 + 11 = 0x45 is F12.
     */
    public static final int KEY_BOARD_F1 = 0x3a;
    public static final int KEY_BOARD_F2 = 0x3b;
    public static final int KEY_BOARD_F3 = 0x3c;
    public static final int KEY_BOARD_F4 = 0x3d;
    public static final int KEY_BOARD_F5 = 0x3e;
    public static final int KEY_BOARD_F6 = 0x3f;
    public static final int KEY_BOARD_F7 = 0x40;
    public static final int KEY_BOARD_F8 = 0x41;
    public static final int KEY_BOARD_F9 = 0x42;
    public static final int KEY_BOARD_F10 = 0x43;
    public static final int KEY_BOARD_F11 = 0x44;
    public static final int KEY_BOARD_F12 = 0x45;
    public static final int KEY_BOARD_PRINTSCREEN = 0x46;
    public static final int KEY_BOARD_SCROLLLOCK = 0x47;
    public static final int KEY_BOARD_PAUSE = 0x48;
    public static final int KEY_BOARD_INSERT = 0x49;
    public static final int KEY_BOARD_HOME = 0x4a;
    public static final int KEY_BOARD_PAGEUP = 0x4b;
    public static final int KEY_BOARD_DELETE = 0x4c;
    public static final int KEY_BOARD_END = 0x4d;
    public static final int KEY_BOARD_PAGEDOWN = 0x4e;
    /**
     * The four arrow keys are the only single-byte codes that the constructor also gives an image.
     */
    public static final int KEY_BOARD_RIGHT = 0x4f;
    public static final int KEY_BOARD_LEFT = 0x50;
    public static final int KEY_BOARD_DOWN = 0x51;
    public static final int KEY_BOARD_UP = 0x52;
    public static final int KEY_BOARD_PADNUMLOCK = 0x53;
    public static final int KEY_BOARD_PADNSL = 0x54;
    public static final int KEY_BOARD_PADNMU = 0x55;
    public static final int KEY_BOARD_PADNMI = 0x56;
    public static final int KEY_BOARD_PADNPL = 0x57;
    public static final int KEY_BOARD_PADENTE = 0x58;
    /**
     * Keypad digits use the same 1-first order as the main row: Pad1 to Pad9 at 0x59 to 0x61, then
     * Pad0 at 0x62.
     */
    public static final int KEY_BOARD_PAD1 = 0x59;
    public static final int KEY_BOARD_PAD2 = 0x5a;
    public static final int KEY_BOARD_PAD3 = 0x5b;
    public static final int KEY_BOARD_PAD4 = 0x5c;
    public static final int KEY_BOARD_PAD5 = 0x5d;
    public static final int KEY_BOARD_PAD6 = 0x5e;
    public static final int KEY_BOARD_PAD7 = 0x5f;
    public static final int KEY_BOARD_PAD8 = 0x60;
    public static final int KEY_BOARD_PAD9 = 0x61;
    public static final int KEY_BOARD_PAD0 = 0x62;
    public static final int KEY_BOARD_PADDEL = 0x63;
    public static final int KEY_BOARD_NBS = 0x64;
    public static final int KEY_BOARD_APPLICATION = 0x65;
    public static final int KEY_BOARD_POWER = 0x66;
    public static final int KEY_BOARD_PADEQU = 0x67;
    /**
     * F13 to F24 form a second run starting at 0x68, so no single base gives every F-key code: F13
     * is 0x68, not 0x45 + 1.
     */
    public static final int KEY_BOARD_F13 = 0x68;
    public static final int KEY_BOARD_F14 = 0x69;
    public static final int KEY_BOARD_F15 = 0x6a;
    public static final int KEY_BOARD_F16 = 0x6b;
    public static final int KEY_BOARD_F17 = 0x6c;
    public static final int KEY_BOARD_F18 = 0x6d;
    public static final int KEY_BOARD_F19 = 0x6e;
    public static final int KEY_BOARD_F20 = 0x6f;
    public static final int KEY_BOARD_F21 = 0x70;
    public static final int KEY_BOARD_F22 = 0x71;
    public static final int KEY_BOARD_F23 = 0x72;
    public static final int KEY_BOARD_F24 = 0x73;
    public static final int KEY_BOARD_EXECUT = 0x74;
    public static final int KEY_BOARD_HELP = 0x75;
    public static final int KEY_BOARD_MEMU = 0x76;
    public static final int KEY_BOARD_SELECT = 0x77;
    public static final int KEY_BOARD_STOP = 0x78;
    public static final int KEY_BOARD_AGAIN = 0x79;
    public static final int KEY_BOARD_UNDO = 0x7a;
    public static final int KEY_BOARD_CU = 0x7b;
    public static final int KEY_BOARD_COPY = 0x7c;
    public static final int KEY_BOARD_PASTE = 0x7d;
    public static final int KEY_BOARD_FIND = 0x7e;
    public static final int KEY_BOARD_MUTE = 0x7f;
    public static final int KEY_BOARD_VOLUMEUP = 0x80;
    public static final int KEY_BOARD_VOLUMEDOWN = 0x81;
    public static final int KEY_BOARD_LOCKINGCAPSLOCK = 0x82;
    public static final int KEY_BOARD_LOCKINGCNUMLOCK = 0x83;
    public static final int KEY_BOARD_LOCKINGSCROLOCK = 0x84;
    public static final int KEY_BOARD_COMM = 0x85;
    public static final int KEY_BOARD_EQUALSIGN = 0x86;
    public static final int KEY_BOARD_INTERNATIONAL1 = 0x87;
    public static final int KEY_BOARD_INTERNATIONAL2 = 0x88;
    public static final int KEY_BOARD_INTERNATIONAL3 = 0x89;
    public static final int KEY_BOARD_INTERNATIONAL4 = 0x8a;
    public static final int KEY_BOARD_INTERNATIONAL5 = 0x8b;
    public static final int KEY_BOARD_INTERNATIONAL6 = 0x8c;
    public static final int KEY_BOARD_INTERNATIONAL7 = 0x8d;
    public static final int KEY_BOARD_INTERNATIONAL8 = 0x8e;
    public static final int KEY_BOARD_INTERNATIONAL9 = 0x8f;
    public static final int KEY_BOARD_LANG1 = 0x90;
    public static final int KEY_BOARD_LANG2 = 0x91;
    public static final int KEY_BOARD_LANG3 = 0x92;
    public static final int KEY_BOARD_LANG4 = 0x93;
    public static final int KEY_BOARD_LANG5 = 0x94;
    public static final int KEY_BOARD_LANG6 = 0x95;
    public static final int KEY_BOARD_LANG7 = 0x96;
    public static final int KEY_BOARD_LANG8 = 0x97;
    public static final int KEY_BOARD_LANG9 = 0x98;
    public static final int KEY_BOARD_ALTERNATERASE = 0x99;
    public static final int KEY_BOARD_SYSREQ = 0x9a;
    public static final int KEY_BOARD_CANCEL = 0x9b;
    public static final int KEY_BOARD_CLEAR = 0x9c;
    public static final int KEY_BOARD_PRIOR = 0x9d;
    public static final int KEY_BOARD_RETURN = 0x9e;
    public static final int KEY_BOARD_SEPARATOR = 0x9f;
    public static final int KEY_BOARD_OUT = 0xa0;
    public static final int KEY_BOARD_OPER = 0xa1;
    public static final int KEY_BOARD_CLEARGAIN = 0xa2;
    public static final int KEY_BOARD_CRSEL = 0xa3;
    /**
     * EXSEL at 0xa4 is the highest single-byte code declared; every code after it is above 0xff.
     */
    public static final int KEY_BOARD_EXSEL = 0xa4;

    /**
     * Codes from here on are 0x800000 plus one flag bit, so each is above 0xff and can never equal
     * a single-byte key code from the keyboard bytes. The low byte of the eight modifier codes
     * follows the bit order that getSpecialKeys tests. For example, modifier bit 0x04 maps to LEFTALT
     * = 0x800004. The mouse buttons sit one byte higher: mouse bit 0x04 maps to 0x800400 =
     * MOUSE_MIDDLE. Wheel, WASD and mouse joystick take 0x2000, 0x4000 and 0x8000. The mapping is
     * written out as explicit checks, not computed, so a new code must be added both here and in
     * the matching decoder.
     */
    public static final int KEY_BOARD_LEFTCTRL = 0x800001;
    public static final int KEY_BOARD_LEFTSHIFT = 0x800002;
    public static final int KEY_BOARD_LEFTALT = 0x800004;
    public static final int KEY_BOARD_LEFTGUI = 0x800008;
    public static final int KEY_BOARD_RIGHTCTRL = 0x800010;
    public static final int KEY_BOARD_RIGHTSHIFT = 0x800020;
    public static final int KEY_BOARD_RIGHTALT = 0x800040;
    public static final int KEY_BOARD_RIGHTGUI = 0x800080;

    //Mouse keys
    public static final int KEY_BOARD_MOUSE_LEFT = 0x800100;
    public static final int KEY_BOARD_MOUSE_RIGHT = 0x800200;
    public static final int KEY_BOARD_MOUSE_MIDDLE = 0x800400;
    /**
     * The wheel is not a bit of the mouse button byte; newKeyEvent raises it from the separate
     * wheel byte, which is why its code sits above both side buttons.
     */
    public static final int KEY_BOARD_MOUSE_WHEEL = 0x802000;
    /**
     * The side buttons follow the same one-byte shift as the other buttons: in setMouseKeys, mouse
     * bit 0x08 gives 0x800800 and bit 0x10 gives 0x801000.
     */
    public static final int KEY_BOARD_MOUSE_SIDE1 = 0x800800;
    public static final int KEY_BOARD_MOUSE_SIDE2 = 0x801000;

    // WASD and Mouse Joystick
    public static final int KEY_BOARD_WASD_JOYSTICK1 = 0x804000;     //WASD
    /**
     * Neither joystick code is carried by any report byte; newKeyEvent produces both of them, and
     * newKeyMapping gives them a JoyStickKeyMapping instead of a NormalKeyMapping.
     */
    public static final int KEY_BOARD_MOUSE_JOYSTICK2 = 0x808000;    //Mouse


    /**
     * Registers every declared code in declaration order, appending it to keyList and storing a
     * short label in keyNameMap, then attaches images to a few codes. The resulting keyList runs
     * in ascending code order except that MOUSE_WHEEL, at 0x802000, comes before SIDE1 and SIDE2,
     * at 0x800800 and 0x801000.
     */
    public KeyBoardProfile() {
        // Each block below reuses keyId, so the list entry and the map key are always the same
        // code; the initial 0 is overwritten at once.
        int keyId = 0;
        // Code 0 is registered with a name even though setKeyboardValues treats a zero byte as an
        // empty slot, so no event with this code comes out of newKeyEvent.
        keyId = KEY_BOARD_RESRVED;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Resrved");

        // setKeyboardValues does not filter out codes 0x01 to 0x03, so a report byte holding one
        // of these values becomes an event with this code.
        keyId = KEY_BOARD_ERRORROLLOVER;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Errorrollover");

        keyId = KEY_BOARD_POSTFAIL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Postfail");

        keyId = KEY_BOARD_ERRORUNDEFINED;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Errorundefined");

        // Letters and digits use the printed character as their label, while most other keys use a
        // short abbreviation.
        keyId = KEY_BOARD_A;
        keyList.add(keyId);
        keyNameMap.put(keyId, "A");

        keyId = KEY_BOARD_B;
        keyList.add(keyId);
        keyNameMap.put(keyId, "B");

        keyId = KEY_BOARD_C;
        keyList.add(keyId);
        keyNameMap.put(keyId, "C");

        keyId = KEY_BOARD_D;
        keyList.add(keyId);
        keyNameMap.put(keyId, "D");

        keyId = KEY_BOARD_E;
        keyList.add(keyId);
        keyNameMap.put(keyId, "E");

        keyId = KEY_BOARD_F;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F");

        keyId = KEY_BOARD_G;
        keyList.add(keyId);
        keyNameMap.put(keyId, "G");

        keyId = KEY_BOARD_H;
        keyList.add(keyId);
        keyNameMap.put(keyId, "H");

        keyId = KEY_BOARD_I;
        keyList.add(keyId);
        keyNameMap.put(keyId, "I");


        keyId = KEY_BOARD_J;
        keyList.add(keyId);
        keyNameMap.put(keyId, "J");

        keyId = KEY_BOARD_K;
        keyList.add(keyId);
        keyNameMap.put(keyId, "K");

        keyId = KEY_BOARD_L;
        keyList.add(keyId);
        keyNameMap.put(keyId, "L");

        keyId = KEY_BOARD_M;
        keyList.add(keyId);
        keyNameMap.put(keyId, "M");

        keyId = KEY_BOARD_N;
        keyList.add(keyId);
        keyNameMap.put(keyId, "N");


        keyId = KEY_BOARD_O;
        keyList.add(keyId);
        keyNameMap.put(keyId, "O");

        keyId = KEY_BOARD_P;
        keyList.add(keyId);
        keyNameMap.put(keyId, "P");

        keyId = KEY_BOARD_Q;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Q");

        keyId = KEY_BOARD_R;
        keyList.add(keyId);
        keyNameMap.put(keyId, "R");

        keyId = KEY_BOARD_S;
        keyList.add(keyId);
        keyNameMap.put(keyId, "S");


        keyId = KEY_BOARD_T;
        keyList.add(keyId);
        keyNameMap.put(keyId, "T");

        keyId = KEY_BOARD_U;
        keyList.add(keyId);
        keyNameMap.put(keyId, "U");

        keyId = KEY_BOARD_V;
        keyList.add(keyId);
        keyNameMap.put(keyId, "V");

        keyId = KEY_BOARD_W;
        keyList.add(keyId);
        keyNameMap.put(keyId, "W");

        keyId = KEY_BOARD_X;
        keyList.add(keyId);
        keyNameMap.put(keyId, "X");


        keyId = KEY_BOARD_Y;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Y");

        keyId = KEY_BOARD_Z;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Z");

        keyId = KEY_BOARD_1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "1");

        keyId = KEY_BOARD_2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "2");

        keyId = KEY_BOARD_3;
        keyList.add(keyId);
        keyNameMap.put(keyId, "3");


        keyId = KEY_BOARD_4;
        keyList.add(keyId);
        keyNameMap.put(keyId, "4");

        keyId = KEY_BOARD_5;
        keyList.add(keyId);
        keyNameMap.put(keyId, "5");

        keyId = KEY_BOARD_6;
        keyList.add(keyId);
        keyNameMap.put(keyId, "6");

        keyId = KEY_BOARD_7;
        keyList.add(keyId);
        keyNameMap.put(keyId, "7");

        keyId = KEY_BOARD_8;
        keyList.add(keyId);
        keyNameMap.put(keyId, "8");


        keyId = KEY_BOARD_9;
        keyList.add(keyId);
        keyNameMap.put(keyId, "9");

        keyId = KEY_BOARD_0;
        keyList.add(keyId);
        keyNameMap.put(keyId, "0");

        // ENTER at 0x28 and RETURN at 0x9e are separate codes with separate labels.
        keyId = KEY_BOARD_ENTER;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Enter");

        keyId = KEY_BOARD_ESC;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Esc");

        keyId = KEY_BOARD_BACKSPACE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "BKspace");


        keyId = KEY_BOARD_TAB;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Tab");

        keyId = KEY_BOARD_SPACEBAR;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Space");

        // The punctuation keys from 0x2d to 0x38 are labelled with a character rather than a word.
        keyId = KEY_BOARD_MIS;
        keyList.add(keyId);
        keyNameMap.put(keyId, "-");

        keyId = KEY_BOARD_EQU;
        keyList.add(keyId);
        keyNameMap.put(keyId, "=");

        keyId = KEY_BOARD_OQO;
        keyList.add(keyId);
        keyNameMap.put(keyId, "[");


        keyId = KEY_BOARD_EQO;
        keyList.add(keyId);
        keyNameMap.put(keyId, "]");

        keyId = KEY_BOARD_BSL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "\"");

        keyId = KEY_BOARD_NUP; //Non-US #
        keyList.add(keyId);
        keyNameMap.put(keyId, "#");

        keyId = KEY_BOARD_COL;
        keyList.add(keyId);
        keyNameMap.put(keyId, ";");

        keyId = KEY_BOARD_CC;
        keyList.add(keyId);
        keyNameMap.put(keyId, "‘");


        keyId = KEY_BOARD_GAT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "~");

        keyId = KEY_BOARD_CMA;
        keyList.add(keyId);
        keyNameMap.put(keyId, "，");

        keyId = KEY_BOARD_DOT;
        keyList.add(keyId);
        keyNameMap.put(keyId, ".");

        keyId = KEY_BOARD_SL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "/");

        keyId = KEY_BOARD_CAPSLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Caps");


        keyId = KEY_BOARD_F1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F1");

        keyId = KEY_BOARD_F2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F2");

        keyId = KEY_BOARD_F3;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F3");

        keyId = KEY_BOARD_F4;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F4");


        keyId = KEY_BOARD_F5;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F5");

        keyId = KEY_BOARD_F6;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F6");

        keyId = KEY_BOARD_F7;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F7");

        keyId = KEY_BOARD_F8;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F8");


        keyId = KEY_BOARD_F9;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F9");

        keyId = KEY_BOARD_F10;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F10");

        keyId = KEY_BOARD_F11;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F11");

        keyId = KEY_BOARD_F12;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F12");

        keyId = KEY_BOARD_PRINTSCREEN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "PrtSc");


        keyId = KEY_BOARD_SCROLLLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "ScrLK");

        keyId = KEY_BOARD_PAUSE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pause");

        keyId = KEY_BOARD_INSERT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Ins");

        keyId = KEY_BOARD_HOME;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Home");


        keyId = KEY_BOARD_PAGEUP;
        keyList.add(keyId);
        keyNameMap.put(keyId, "PgUp");

        keyId = KEY_BOARD_DELETE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Del");

        keyId = KEY_BOARD_END;
        keyList.add(keyId);
        keyNameMap.put(keyId, "End");

        keyId = KEY_BOARD_PAGEDOWN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pgdn");

        // Arrow keys are labelled with arrow glyphs and are given images at the end of the
        // constructor as well.
        keyId = KEY_BOARD_RIGHT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "→");


        keyId = KEY_BOARD_LEFT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "←");

        keyId = KEY_BOARD_DOWN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "↓");

        keyId = KEY_BOARD_UP;
        keyList.add(keyId);
        keyNameMap.put(keyId, "↑");

        // Keypad keys carry a Pad prefix, so their labels differ from main-row keys that print the
        // same character; for example Pad_- against -.
        keyId = KEY_BOARD_PADNUMLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "NumLK");


        keyId = KEY_BOARD_PADNSL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_/");

        keyId = KEY_BOARD_PADNMU;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_*");

        keyId = KEY_BOARD_PADNMI;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_-");

        keyId = KEY_BOARD_PADNPL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_+");

        keyId = KEY_BOARD_PADENTE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_Ent");

        keyId = KEY_BOARD_PAD1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad1");

        keyId = KEY_BOARD_PAD2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad2");

        keyId = KEY_BOARD_PAD3;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad3");

        keyId = KEY_BOARD_PAD4;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad4");

        keyId = KEY_BOARD_PAD5;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad5");

        keyId = KEY_BOARD_PAD6;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad6");

        keyId = KEY_BOARD_PAD7;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad7");

        keyId = KEY_BOARD_PAD8;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad8");

        keyId = KEY_BOARD_PAD9;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad9");

        keyId = KEY_BOARD_PAD0;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad0");


        keyId = KEY_BOARD_PADDEL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_del");

        keyId = KEY_BOARD_NBS;
        keyList.add(keyId);
        keyNameMap.put(keyId, "|");

        keyId = KEY_BOARD_APPLICATION;
        keyList.add(keyId);
        keyNameMap.put(keyId, "App");

        keyId = KEY_BOARD_POWER;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Power");


        keyId = KEY_BOARD_PADEQU;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Pad_=");

        keyId = KEY_BOARD_F13;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F13");

        keyId = KEY_BOARD_F14;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F14");

        keyId = KEY_BOARD_F15;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F15");


        keyId = KEY_BOARD_F16;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F16");

        keyId = KEY_BOARD_F17;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F17");

        keyId = KEY_BOARD_F18;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F18");

        keyId = KEY_BOARD_F19;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F19");


        keyId = KEY_BOARD_F20;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F20");

        keyId = KEY_BOARD_F21;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F21");

        keyId = KEY_BOARD_F22;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F22");

        keyId = KEY_BOARD_F23;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F23");


        keyId = KEY_BOARD_F24;
        keyList.add(keyId);
        keyNameMap.put(keyId, "F24");

        keyId = KEY_BOARD_EXECUT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Execut");

        keyId = KEY_BOARD_HELP;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Help");

        keyId = KEY_BOARD_MEMU;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Memu");


        keyId = KEY_BOARD_SELECT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Sel");

        keyId = KEY_BOARD_STOP;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Stop");

        keyId = KEY_BOARD_AGAIN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Again");

        keyId = KEY_BOARD_UNDO;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Undo");


        keyId = KEY_BOARD_CU;
        keyList.add(keyId);
        keyNameMap.put(keyId, "CU");

        keyId = KEY_BOARD_COPY;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Copy");

        keyId = KEY_BOARD_PASTE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Paste");

        keyId = KEY_BOARD_FIND;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Find");


        keyId = KEY_BOARD_MUTE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Mute");

        keyId = KEY_BOARD_VOLUMEUP;
        keyList.add(keyId);
        keyNameMap.put(keyId, "VolUp");

        keyId = KEY_BOARD_VOLUMEDOWN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "VolDn");

        // The three locking keys at 0x82 to 0x84 are codes apart from the plain Caps, NumLK and
        // ScrLK keys and are labelled with an LK prefix.
        keyId = KEY_BOARD_LOCKINGCAPSLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LKCapsLK");

        keyId = KEY_BOARD_LOCKINGCNUMLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LKNumLK");

        keyId = KEY_BOARD_LOCKINGSCROLOCK;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LKScrLK");

        keyId = KEY_BOARD_COMM;
        keyList.add(keyId);
        keyNameMap.put(keyId, "PAD_,");

        keyId = KEY_BOARD_EQUALSIGN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "EquSn");

        keyId = KEY_BOARD_INTERNATIONAL1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter1");

        keyId = KEY_BOARD_INTERNATIONAL2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter2");

        keyId = KEY_BOARD_INTERNATIONAL3;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter3");

        keyId = KEY_BOARD_INTERNATIONAL4;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter4");

        keyId = KEY_BOARD_INTERNATIONAL5;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter5");


        keyId = KEY_BOARD_INTERNATIONAL6;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter6");

        keyId = KEY_BOARD_INTERNATIONAL7;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter7");

        keyId = KEY_BOARD_INTERNATIONAL8;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter8");

        keyId = KEY_BOARD_INTERNATIONAL9;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Inter9");

        keyId = KEY_BOARD_LANG1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang1");

        keyId = KEY_BOARD_LANG2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang2");

        keyId = KEY_BOARD_LANG3;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang3");

        keyId = KEY_BOARD_LANG4;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang4");

        keyId = KEY_BOARD_LANG5;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang5");


        keyId = KEY_BOARD_LANG6;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang6");

        keyId = KEY_BOARD_LANG7;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang7");

        keyId = KEY_BOARD_LANG8;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang8");

        keyId = KEY_BOARD_LANG9;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Lang9");


        keyId = KEY_BOARD_ALTERNATERASE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "AltNat");

        keyId = KEY_BOARD_SYSREQ;
        keyList.add(keyId);
        keyNameMap.put(keyId, "SysReq");

        keyId = KEY_BOARD_CANCEL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Cancel");

        keyId = KEY_BOARD_CLEAR;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Clear");

        keyId = KEY_BOARD_PRIOR;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Prior");

        keyId = KEY_BOARD_RETURN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Return");

        keyId = KEY_BOARD_SEPARATOR;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Separa");

        keyId = KEY_BOARD_OUT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Out");


        keyId = KEY_BOARD_OPER;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Oper");

        keyId = KEY_BOARD_CLEARGAIN;
        keyList.add(keyId);
        keyNameMap.put(keyId, "ClrAgn");

        keyId = KEY_BOARD_CRSEL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "CrSel");

        keyId = KEY_BOARD_EXSEL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "ExSel");

        // Modifier codes are registered after all single-byte codes; they reach events only
        // through getSpecialKeys decoding the modifier byte, never through the keyboard bytes.
        keyId = KEY_BOARD_LEFTCTRL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LTCtr");

        keyId = KEY_BOARD_LEFTSHIFT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LTSht");

        keyId = KEY_BOARD_LEFTALT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LTAlt");

        keyId = KEY_BOARD_LEFTGUI;
        keyList.add(keyId);
        keyNameMap.put(keyId, "LTGui");

        keyId = KEY_BOARD_RIGHTCTRL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "RTCtr");

        keyId = KEY_BOARD_RIGHTSHIFT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "RTSht");

        keyId = KEY_BOARD_RIGHTALT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "RTAlt");

        keyId = KEY_BOARD_RIGHTGUI;
        keyList.add(keyId);
        keyNameMap.put(keyId, "RTGui");

        // Mouse keys come next; every one except the wheel reaches events through setMouseKeys.
        keyId = KEY_BOARD_MOUSE_LEFT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MLeft");

        keyId = KEY_BOARD_MOUSE_RIGHT;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MRight");

        keyId = KEY_BOARD_MOUSE_MIDDLE;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MMiddle");

        // The wheel is registered before SIDE1 and SIDE2 although its code is larger, so keyList
        // stops being sorted by code at this point.
        keyId = KEY_BOARD_MOUSE_WHEEL;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MWheel");

        keyId = KEY_BOARD_MOUSE_SIDE1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MSide1");

        keyId = KEY_BOARD_MOUSE_SIDE2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "MSide2");

        // The two joystick entries come last in keyList, and they are the codes that newKeyMapping
        // turns into JoyStickKeyMapping.
        keyId = KEY_BOARD_WASD_JOYSTICK1;
        keyList.add(keyId);
        keyNameMap.put(keyId, "WASD");

        keyId = KEY_BOARD_MOUSE_JOYSTICK2;
        keyList.add(keyId);
        keyNameMap.put(keyId, "Mouse");

        // Only 12 codes get an image here: the four arrows, the six mouse keys and the two
        // joysticks. newKeyMapping asks getKeyImage for every code, so any other code is looked up
        // with no entry from this map.
        keyImageMap.put(KEY_BOARD_UP, R.mipmap.key_board_up);
        keyImageMap.put(KEY_BOARD_DOWN, R.mipmap.key_board_down);
        keyImageMap.put(KEY_BOARD_LEFT, R.mipmap.key_board_left);
        keyImageMap.put(KEY_BOARD_RIGHT, R.mipmap.key_board_right);

        keyImageMap.put(KEY_BOARD_MOUSE_LEFT, R.mipmap.key_board_mouse_left);
        keyImageMap.put(KEY_BOARD_MOUSE_RIGHT, R.mipmap.key_board_mouse_right);
        keyImageMap.put(KEY_BOARD_MOUSE_MIDDLE, R.mipmap.key_board_mouse_middle);
        keyImageMap.put(KEY_BOARD_MOUSE_WHEEL, R.mipmap.key_board_mouse_wheel);
        keyImageMap.put(KEY_BOARD_MOUSE_SIDE1, R.mipmap.key_board_mouse_side1);
        keyImageMap.put(KEY_BOARD_MOUSE_SIDE2, R.mipmap.key_board_mouse_side2);

        keyImageMap.put(KEY_BOARD_WASD_JOYSTICK1, R.mipmap.key_board_wasd);
        keyImageMap.put(KEY_BOARD_MOUSE_JOYSTICK2, R.mipmap.key_board_mouse);
    }

    /**
     * Builds the mapping object for one key code. The WASD and mouse joystick codes get a
     * JoyStickKeyMapping and every other code gets a NormalKeyMapping; either kind is then given
     * the code and the image looked up for it. For example, 0x804000 yields a JoyStickKeyMapping
     * and 0x04 (A) a NormalKeyMapping.
     */
    @Override
    public KeyMapping newKeyMapping(long code) {

        KeyMapping keyMapping;
        // code is a long and the constants are int, which are widened for the comparison, so only
        // the exact values 0x804000 and 0x808000 take this branch.
        if (code == KEY_BOARD_WASD_JOYSTICK1 || code == KEY_BOARD_MOUSE_JOYSTICK2) {
            keyMapping = new JoyStickKeyMapping();
        } else {
            keyMapping = new NormalKeyMapping();
        }
        keyMapping.setCode(code);
        // getKeyImage takes an int, so the code is narrowed here; every declared code fits in an
        // int and keeps its value, but a long outside the int range would be cut to its low 32
        // bits.
        keyMapping.setImage(getKeyImage((int) code));
        return keyMapping;
    }

    /**
     * Decodes one raw report into key events. The array must hold at least 16 bytes because index
     * 15 is read, and a shorter one throws ArrayIndexOutOfBoundsException before any event is
     * built. Bytes 0 and 1 are not read, 2 to 5 are mouse movement, 6 the wheel, 7 the mouse
     * buttons, 8 the modifier bits and 9 to 15 up to seven key codes. The output order is plain
     * keys, WASD joystick, mouse joystick, wheel, mouse buttons, then modifiers.
     */
    @Override
    public List<KeyEvent> newKeyEvent(byte[] keyCodes) {
        // A single list collects every event, and each helper below appends to it instead of
        // returning its own list, so call order decides event order.
        List<KeyEvent> keyEvents = new ArrayList<>();
        // The & 0xff turns each signed byte into 0 to 255, so a byte of 0xa4 compares as 164
        // against the key constants rather than as -92.
        int mouseXHigh = keyCodes[2] & 0xff;
        int mouseXLow = keyCodes[3] & 0xff;
        int mouseYHigh = keyCodes[4] & 0xff;
        int mouseYLow = keyCodes[5] & 0xff;
        int mouseVal = keyCodes[7] & 0xff;  //Mouse ,bit 0 : left ,bit 1 : right,bit 2 : middle
        int wheelVal = keyCodes[6] & 0xff;      //Wheel
        int modifierKeys = keyCodes[8] & 0xff;
        // The seven keyboard slots are read in report order; an unused slot holds 0.
        int keyboard0 = keyCodes[9] & 0xff;
        int keyboard1 = keyCodes[10] & 0xff;
        int keyboard2 = keyCodes[11] & 0xff;
        int keyboard3 = keyCodes[12] & 0xff;
        int keyboard4 = keyCodes[13] & 0xff;
        int keyboard5 = keyCodes[14] & 0xff;
        int keyboard6 = keyCodes[15] & 0xff;


        // Keyboard slots go first, so their events, including any WASD joystick event, lead the
        // list.
        setKeyboardValues(keyEvents, keyboard0, keyboard1,
                keyboard2, keyboard3, keyboard4, keyboard5, keyboard6);
        // Any non-zero movement byte, on either axis and in either half, raises one mouse joystick
        // event, and the movement amounts themselves are not passed on; for example, bytes 00 00
        // 00 01 at indices 2 to 5 still give exactly one event.
        if (mouseXLow != 0x0 || mouseYHigh != 0x0 || mouseYLow != 0x0 || mouseXHigh != 0x0) {
            keyEvents.add(newKeyEvent(KEY_BOARD_MOUSE_JOYSTICK2));
        }
        // Any non-zero wheel byte gives one wheel event, whatever its value or direction.
        if (wheelVal != 0x0) {
            keyEvents.add(newKeyEvent(KEY_BOARD_MOUSE_WHEEL));
        }
        // Mouse buttons and then modifiers are appended last, each group in ascending bit order.
        setMouseKeys(keyEvents, mouseVal);
        setSpecialKeys(keyEvents, modifierKeys);

        return keyEvents;
    }

    /**
     * Builds a test-mode object by handing the whole raw report to KeyEventTestMode.keyBoard,
     * without going through the decoding in newKeyEvent; a new object is made on each call and the
     * profile keeps none of it.
     */
    @Override
    public KeyEventTestMode newKeyEventTestMode(byte[] data) {
        KeyEventTestMode keyEventTestMode = new KeyEventTestMode();
        keyEventTestMode.keyBoard(data);
        return keyEventTestMode;
    }

    /**
     * Each KeyBoardProfile returns the same class, and no report data affects the choice.
     */
    @Override
    public Class getTestKeyActivityClass() {
        return KeyMouseTestActivity.class;
    }


    /**
     * Wraps one code as a KeyEvent naming that code both as its code and as its only key;
     * Collections.singletonList supplies an immutable one-element list.
     */
    private KeyEvent newKeyEvent(int code) {
        List<Integer> simpleKeys = Collections.singletonList(code);
        return new KeyEvent(code, simpleKeys);
    }

    /**
     * Turns the seven keyboard slots into events. Zero slots are skipped, and duplicate codes are
     * kept. W, A, S and D are not emitted as themselves; however many of the four are held, they
     * collapse into one WASD joystick event after the other keys. For example, slots 0x1a, 0x06,
     * 0x04, 0 give C (0x06) and then WASD (0x804000).
     */
    private void setKeyboardValues(List<KeyEvent> keyEvents,
                                   int keyboard0, int keyboard1,
                                   int keyboard2, int keyboard3, int keyboard4, int keyboard5, int keyboard6) {
        // Codes are gathered first and turned into events only at the end, so the WASD code,
        // appended after every slot is checked, always follows the plain keys.
        List<Integer> simpleKeys = new ArrayList<>();
        // A flag rather than a count, so holding W and D together still yields one joystick event.
        boolean wasd = false;
        // The same skip-or-collapse test repeats for each of the seven slots, so a change to the
        // rule has to be made in all seven blocks.
        if (keyboard0 != 0x0) {
            if (isWasd(keyboard0)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard0);
            }
        }
        if (keyboard1 != 0x0) {
            if (isWasd(keyboard1)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard1);
            }
        }
        if (keyboard2 != 0x0) {
            if (isWasd(keyboard2)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard2);
            }
        }
        if (keyboard3 != 0x0) {
            if (isWasd(keyboard3)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard3);
            }
        }
        if (keyboard4 != 0x0) {
            if (isWasd(keyboard4)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard4);
            }
        }
        if (keyboard5 != 0x0) {
            if (isWasd(keyboard5)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard5);
            }
        }
        if (keyboard6 != 0x0) {
            if (isWasd(keyboard6)) {
                wasd = true;
            } else {
                simpleKeys.add(keyboard6);
            }
        }
        // When none of W, A, S or D is held, no joystick code is added, even if other keys are
        // pressed.
        if (wasd) {
            simpleKeys.add(KEY_BOARD_WASD_JOYSTICK1);
        }
        // Each code becomes its own single-key event, appended after whatever the list already
        // holds.
        for (int key : simpleKeys) {
            keyEvents.add(newKeyEvent(key));
        }
    }

    /**
     * Maps bits 0 to 4 of the mouse button byte to the five button codes in ascending bit order;
     * bits 5 to 7 are ignored and the wheel is not handled here. For example, 0x09 gives
     * MOUSE_LEFT and then MOUSE_SIDE1.
     */
    private void setMouseKeys(List<KeyEvent> keyEvents, int keyValue) {
        List<Integer> simpleKeys = new ArrayList<>();
        if ((keyValue & 0x01) != 0) {
            simpleKeys.add(KEY_BOARD_MOUSE_LEFT);
        }
        if ((keyValue & 0x02) != 0) {
            simpleKeys.add(KEY_BOARD_MOUSE_RIGHT);
        }
        if ((keyValue & 0x04) != 0) {
            simpleKeys.add(KEY_BOARD_MOUSE_MIDDLE);
        }
        if ((keyValue & 0x08) != 0) {
            simpleKeys.add(KEY_BOARD_MOUSE_SIDE1);
        }
        if ((keyValue & 0x10) != 0) {
            simpleKeys.add(KEY_BOARD_MOUSE_SIDE2);
        }
        // When called from newKeyEvent, these button events land after any keyboard, joystick and
        // wheel events already in the list.
        for (int key : simpleKeys) {
            keyEvents.add(newKeyEvent(key));
        }
    }

    /**
     * Adds one event per modifier bit set in modifierKeys, in the order getSpecialKeys returns them.
     */
    private void setSpecialKeys(List<KeyEvent> keyEvents, int modifierKeys) {
        for (int key : getSpecialKeys(modifierKeys)) {
            keyEvents.add(newKeyEvent(key));
        }
    }


    /**
     * Decodes the modifier byte into modifier codes: left-hand keys first from bit 0 to bit 3,
     * then right-hand keys from bit 4 to bit 7. It is public, so callers can decode the byte
     * without building events. For example, 0x22 gives LEFTSHIFT and then RIGHTSHIFT, and 0 gives
     * an empty list.
     */
    public List<Integer> getSpecialKeys(int modifierKeys) {
        List<Integer> specialKeys = new ArrayList<>();
        if ((modifierKeys & 0x01) != 0) {
            specialKeys.add(KEY_BOARD_LEFTCTRL);
        }
        if ((modifierKeys & 0x02) != 0) {
            specialKeys.add(KEY_BOARD_LEFTSHIFT);
        }
        if ((modifierKeys & 0x04) != 0) {
            specialKeys.add(KEY_BOARD_LEFTALT);
        }
        if ((modifierKeys & 0x08) != 0) {
            specialKeys.add(KEY_BOARD_LEFTGUI);
        }

        if ((modifierKeys & 0x10) != 0) {
            specialKeys.add(KEY_BOARD_RIGHTCTRL);
        }
        if ((modifierKeys & 0x20) != 0) {
            specialKeys.add(KEY_BOARD_RIGHTSHIFT);
        }
        if ((modifierKeys & 0x40) != 0) {
            specialKeys.add(KEY_BOARD_RIGHTALT);
        }
        if ((modifierKeys & 0x80) != 0) {
            specialKeys.add(KEY_BOARD_RIGHTGUI);
        }
        return specialKeys;
    }

    // Whether the key is one of W, A, S, D
    private boolean isWasd(int key) {
        // Compares only against the single-byte letter codes, so it matches raw keyboard bytes and
        // not the joystick code 0x804000.
        return key == KEY_BOARD_W || key == KEY_BOARD_A || key == KEY_BOARD_S || key == KEY_BOARD_D;
    }
}
