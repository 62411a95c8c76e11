/*
 * A serializable holder for three independent boolean switches, rocker, crossLeft and crossRight,
 * each false until set.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class MacroExchangeRocker implements Serializable {
    private boolean rocker;
    private boolean crossLeft;
    private boolean crossRight;

    public boolean isRocker() {
        return rocker;
    }

    public void setRocker(boolean rocker) {
        this.rocker = rocker;
    }

    public boolean isCrossLeft() {
        return crossLeft;
    }

    public void setCrossLeft(boolean crossLeft) {
        this.crossLeft = crossLeft;
    }

    public boolean isCrossRight() {
        return crossRight;
    }

    public void setCrossRight(boolean crossRight) {
        this.crossRight = crossRight;
    }

}
