/*
 * A serializable value holding an int array of key values plus keep and interval times for one
 * child key of a macro.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class MacroChildKey implements Serializable {
    private int[] value;
    /**
     * Defaults are keepTime 100 and intervalTime 0 unless setters change them.
     */
    private int keepTime = 100;
    private int intervalTime = 0;

    public int[] getValue() {
        return value;
    }

    public void setValue(int[] value) {
        this.value = value;
    }

    public int getKeepTime() {
        return keepTime;
    }

    public void setKeepTime(int keepTime) {
        this.keepTime = keepTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

}
