/*
 * Fixed layout dimensions and colors shared across the UI as compile-time constants. Because they
 * are static final ints, the compiler copies their values into any code that uses them, so that
 * code must be recompiled after a value changes.
 */
package com.talneno.gameplatform;

public class UIConstants {
    public static final int SETTING_BOX_WIDTH = 1050;
    public static final int SETTING_BOX_HEIGHT = 850;
    public static final int MESSAGE_BOX_WIDTH = 1050;
    public static final int MESSAGE_BOX_HEIGHT = 850;
    public static final int TOP_LINE_HEIGHT = 80;
    public static final int BUTTON_WIDTH = 160;
    public static final int BUTTON_HEIGHT = 44;
    public static final int BUTTON_MARGIN = 124;
    public static final int BUTTON_LEFT_MARGIN = 78;
    public static final int TEXT_SIZE = 16;

    public static final int COLOR_BK = 0xf0032b33;
    public static final int COLOR_LINE = 0xf3038c97;
    public static final int COLOR_TEXT = 0xffffffff;
}
