/*
 * Holds a rocker's linear settings and a 3D flag; the flag's getter is named isIs3D, so bean tools
 * see a property named is3D.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class MacroRocker implements Serializable {

    private MacroRockerLinear linear;

    private boolean is3D;

    public MacroRockerLinear getLinear() {
        return linear;
    }

    public void setLinear(MacroRockerLinear linear) {
        this.linear = linear;
    }

    public boolean isIs3D() {
        return is3D;
    }

    public void setIs3D(boolean is3D) {
        this.is3D = is3D;
    }
}
