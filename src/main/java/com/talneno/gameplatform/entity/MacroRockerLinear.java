/*
 * Adds a name and four stick axis flags to the trigger ranges inherited from MacroTrigger. The
 * flags start false and the name starts null.
 */
package com.talneno.gameplatform.entity;

/**
 * Stick ranges in percent (as a trigger's), a name, and the four axis inversion flags.
 */
public class MacroRockerLinear extends MacroTrigger {
    /**
     * The four inherited range fields, each 0 to 100 by default, are the ranges this object
     * carries; it declares no ranges of its own.
     */
    private String name;
    private boolean exchangeLx;
    private boolean exchangeLy;
    private boolean exchangeRx;
    private boolean exchangeRy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExchangeLx() {
        return exchangeLx;
    }

    public void setExchangeLx(boolean exchangeLx) {
        this.exchangeLx = exchangeLx;
    }

    public boolean isExchangeLy() {
        return exchangeLy;
    }

    public void setExchangeLy(boolean exchangeLy) {
        this.exchangeLy = exchangeLy;
    }

    public boolean isExchangeRx() {
        return exchangeRx;
    }

    public void setExchangeRx(boolean exchangeRx) {
        this.exchangeRx = exchangeRx;
    }

    public boolean isExchangeRy() {
        return exchangeRy;
    }

    public void setExchangeRy(boolean exchangeRy) {
        this.exchangeRy = exchangeRy;
    }
}
