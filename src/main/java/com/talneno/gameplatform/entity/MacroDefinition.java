/*
 * A serializable bean for one macro definition, holding device and touch types, start and end key
 * data as longs, and a list of Button entries. Fields can be set one at a time through setters or
 * all together through init.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MacroDefinition implements Serializable {
    private int deviceType;
    private int touchType;
    private long keyData;
    private long endKeyData;
    /**
     * Starts as an empty list, so getButtons is non-null until init or setButtons supplies null.
     */
    private List<Button> buttons = new ArrayList<>();

    /**
     * Overwrites all five fields in one call and keeps the given buttons list by reference,
     * replacing the default empty list.
     */
    public void init(int deviceType, int touchType, long keyData, long endKeyData, List<Button> buttons) {
        this.deviceType = deviceType;
        this.touchType = touchType;
        this.keyData = keyData;
        this.endKeyData = endKeyData;
        this.buttons = buttons;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getTouchType() {
        return touchType;
    }

    public void setTouchType(int touchType) {
        this.touchType = touchType;
    }

    public long getKeyData() {
        return keyData;
    }

    public void setKeyData(long keyData) {
        this.keyData = keyData;
    }

    public long getEndKeyData() {
        return endKeyData;
    }

    public void setEndKeyData(long endKeyData) {
        this.endKeyData = endKeyData;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

}
