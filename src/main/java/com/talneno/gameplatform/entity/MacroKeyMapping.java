package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * Maps one gamepad key to another; -1 marks a value not chosen yet.
 */
public class MacroKeyMapping implements Serializable {
    private int key;
    private int value;

    public MacroKeyMapping() {
    }

    public MacroKeyMapping(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
