package com.talneno.gameplatform.entity;

import java.io.Serializable;

/**
 * value is the burst key code, -1 until a key is chosen. speed runs from 1 to 20.
 */
public class MacroBurst implements Serializable {
    private int value = -1;
    private boolean auto;
    private int speed = 1;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
