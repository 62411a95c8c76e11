package com.talneno.gameplatform.key.cmd;

public class EndSelfCalibrationCmd extends KeyCmd {
    protected EndSelfCalibrationCmd() {
        super(66);
        // Empty but not null, so getData still builds a three-byte frame.
        content = new byte[]{};
    }
}
