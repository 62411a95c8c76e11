/*
 * Sends the OTA-completion query with an empty payload and adds no reply decoding of its own.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryDeviceOTAWhetherCompleteCmd extends KeyCmd {
    public QueryDeviceOTAWhetherCompleteCmd() {
        super(KeyConstants.CMD_QUERY_DEVICE_OTA_WHETHER_COMPLETE);
        this.content = new byte[0];
    }
}
