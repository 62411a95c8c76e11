/*
 * A macro key with a cycle flag and its child keys; childKeys starts as an empty list that the
 * getter returns directly, so callers edit it in place.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * value is the macro key code, -1 until a key is chosen.
 */
public class MacroKey implements Serializable {
    private int value = -1;
    private boolean cycle;
    /**
     * setChildKeys keeps the caller's list, not a copy.
     */
    private List<MacroChildKey> childKeys = new ArrayList<>();

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public List<MacroChildKey> getChildKeys() {
        return childKeys;
    }

    public void setChildKeys(List<MacroChildKey> childKeys) {
        this.childKeys = childKeys;
    }
}
