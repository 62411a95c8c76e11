/*
 * Host-state query command with a one-byte content; bluetoothHostStateQuery stores the low eight
 * bits of the state in that byte.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class BluetoothHostStateQueryCmd extends KeyCmd {
    public BluetoothHostStateQueryCmd() {
        super(KeyConstants.CMD_BLUETOOTH_HOST_STATE_QUERY);

        content = new byte[1];
    }

    public void bluetoothHostStateQuery(int state) {
        content[0] = (byte)(state & 0xFF);
    }
}
