package com.talneno.gameplatform.key.cmd;

/**
 * Command 8; carries one content byte holding the host state.
 */
public class BluetoothHostStateQueryCmd extends KeyCmd {
    public BluetoothHostStateQueryCmd() {
        super(8);

        content = new byte[1];
    }

    /**
     * Only the low byte of state is sent.
     */
    public void bluetoothHostStateQuery(int state) {
        content[0] = (byte)(state & 0xFF);
    }
}
