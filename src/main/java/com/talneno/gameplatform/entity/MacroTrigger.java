/*
 * Four plain int fields with no checks, so the setters do not enforce the 0 to 100 range or that a
 * minimum stays below its maximum.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * Trigger travel ranges in percent, the full 0..100 by default.
 */
public class MacroTrigger implements Serializable {
    private int leftMin;
    private int leftMax = 100;
    private int rightMin;
    private int rightMax = 100;

    public int getLeftMin() {
        return leftMin;
    }

    public void setLeftMin(int leftMin) {
        this.leftMin = leftMin;
    }

    public int getLeftMax() {
        return leftMax;
    }

    public void setLeftMax(int leftMax) {
        this.leftMax = leftMax;
    }

    public int getRightMin() {
        return rightMin;
    }

    public void setRightMin(int rightMin) {
        this.rightMin = rightMin;
    }

    public int getRightMax() {
        return rightMax;
    }

    public void setRightMax(int rightMax) {
        this.rightMax = rightMax;
    }
}
