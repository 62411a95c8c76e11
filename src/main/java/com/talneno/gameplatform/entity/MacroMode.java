/*
 * Pairs a row id with a MacroRockerLinear, the unit that ModeDao stores in tbl_macro_mode.
 */
package com.talneno.gameplatform.entity;

import java.io.Serializable;

public class MacroMode implements Serializable {

    private int id;
    private MacroRockerLinear rockerLinear;

    /**
     * Used when a mode is read back from storage, setting the id and the rocker settings together.
     */
    public void init(int id, MacroRockerLinear rockerLinear) {
        this.id = id;
        this.rockerLinear = rockerLinear;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MacroRockerLinear getRockerLinear() {
        return rockerLinear;
    }

    public void setRockerLinear(MacroRockerLinear rockerLinear) {
        this.rockerLinear = rockerLinear;
    }

}
