package com.talneno.gameplatform.key.cmd;

/**
 * Command 0x53, sent with an empty content array.
 */
public class QueryDeviceOTAWhetherCompleteCmd extends KeyCmd {
    public QueryDeviceOTAWhetherCompleteCmd() {
        super(0X53);
        this.content = new byte[0];
    }
}
