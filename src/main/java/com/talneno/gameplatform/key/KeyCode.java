/*
 * Defines integer key identifiers as public constants, grouped by adding an offset to a private
 * base for each key family. Function keys take 1 to 6, digits 10 to 19, letters 20 to 45 and the
 * other keys 50 to 56, so the families never overlap and a code's family can be told from its
 * range.
 */
package com.talneno.gameplatform.key;

public class KeyCode {
    /**
     * The bases are spaced so each family fits below the next one; F1 is base plus 1, so no key
     * here takes code 0.
     */
    private static final int FUNCTION_KEY_BASE = 0;
    private static final int NUMBER_KEY_BASE = 10;
    private static final int ALPHABET_KEY_BASE = 20;
    private static final int OTHER_KEY_BASE = 50;

    public static final int F1 = FUNCTION_KEY_BASE + 1;
    public static final int F2 = FUNCTION_KEY_BASE + 2;
    public static final int F3 = FUNCTION_KEY_BASE + 3;
    public static final int F4 = FUNCTION_KEY_BASE + 4;
    public static final int F5 = FUNCTION_KEY_BASE + 5;
    public static final int F6 = FUNCTION_KEY_BASE + 6;

    /**
     * Digits start at the base itself, so NUM0 is 10 and each digit n is 10 + n, e.g. NUM7 = 17.
     */
    public static final int NUM0 = NUMBER_KEY_BASE;
    public static final int NUM1 = NUMBER_KEY_BASE + 1;
    public static final int NUM2 = NUMBER_KEY_BASE + 2;
    public static final int NUM3 = NUMBER_KEY_BASE + 3;
    public static final int NUM4 = NUMBER_KEY_BASE + 4;
    public static final int NUM5 = NUMBER_KEY_BASE + 5;
    public static final int NUM6 = NUMBER_KEY_BASE + 6;
    public static final int NUM7 = NUMBER_KEY_BASE + 7;
    public static final int NUM8 = NUMBER_KEY_BASE + 8;
    public static final int NUM9 = NUMBER_KEY_BASE + 9;

    /**
     * Letters run in alphabetical order from 20, so a letter's code is 20 plus its position after
     * A, e.g. K = 30 and Z = 45, which stays below the next base of 50.
     */
    public static final int A = ALPHABET_KEY_BASE;
    public static final int B = ALPHABET_KEY_BASE + 1;
    public static final int C = ALPHABET_KEY_BASE + 2;
    public static final int D = ALPHABET_KEY_BASE + 3;
    public static final int E = ALPHABET_KEY_BASE + 4;
    public static final int F = ALPHABET_KEY_BASE + 5;
    public static final int G = ALPHABET_KEY_BASE + 6;
    public static final int H = ALPHABET_KEY_BASE + 7;
    public static final int I = ALPHABET_KEY_BASE + 8;
    public static final int J = ALPHABET_KEY_BASE + 9;

    public static final int K = ALPHABET_KEY_BASE + 10;
    public static final int L = ALPHABET_KEY_BASE + 11;
    public static final int M = ALPHABET_KEY_BASE + 12;
    public static final int N = ALPHABET_KEY_BASE + 13;
    public static final int O = ALPHABET_KEY_BASE + 14;
    public static final int P = ALPHABET_KEY_BASE + 15;
    public static final int Q = ALPHABET_KEY_BASE + 16;
    public static final int R = ALPHABET_KEY_BASE + 17;
    public static final int S = ALPHABET_KEY_BASE + 18;
    public static final int T = ALPHABET_KEY_BASE + 19;

    public static final int U = ALPHABET_KEY_BASE + 20;
    public static final int V = ALPHABET_KEY_BASE + 21;
    public static final int W = ALPHABET_KEY_BASE + 22;
    public static final int X = ALPHABET_KEY_BASE + 23;
    public static final int Y = ALPHABET_KEY_BASE + 24;
    public static final int Z = ALPHABET_KEY_BASE + 25;

    public static final int SPACE = OTHER_KEY_BASE;
    public static final int ENTER = OTHER_KEY_BASE + 1;
    public static final int LEFT_SHIFT = OTHER_KEY_BASE + 2;
    public static final int LEFT_TAB = OTHER_KEY_BASE + 3;
    public static final int LEFT_CAPS = OTHER_KEY_BASE + 4;
    /**
     * Offset 5 is not assigned, so DOT is 56 and 55 is left free.
     */
    public static final int DOT = OTHER_KEY_BASE + 6;

    /**
     * These fixed values lie outside every base range above, so they cannot collide with a family
     * code.
     */
    public static final int ALT = 888;
    public static final int JOYSTICK = 999;
    public static final int MOUSE_LEFT = 666;
    public static final int MOUSE_RIGHT = 667;
    public static final int MOUSE_MIDDLE = 668;
}
