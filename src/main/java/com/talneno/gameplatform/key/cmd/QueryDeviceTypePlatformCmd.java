/*
 * Sends an empty query and decodes the reply: device type at index 2, page at index 3, then
 * platform ids from index 4 onward. A successful decode sets result to 0.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

import java.util.ArrayList;
import java.util.List;

public class QueryDeviceTypePlatformCmd extends KeyCmd {

    private int deviceType = 0;
    private int page = 0;
    private List<Integer> platforms;

    protected QueryDeviceTypePlatformCmd() {
        super(KeyConstants.CMD_QUERY_DEVICE_TYPE_PLATFORM);
        this.content = new byte[0];
    }

    @Override
    protected void handleResponse(byte[] response) {
        deviceType = (response[2] & 0XFF);
        page = (response[3] & 0XFF);
        // A fresh list is made for each reply, so a later reply replaces earlier platforms. Until
        // a reply arrives, getPlatforms returns null.
        platforms = new ArrayList<>();
        // the last byte of the response is not a platform entry
        for (int i = 4; i < response.length - 1; i++) {
            platforms.add(response[i] & 0XFF);
        }
        this.result = 0;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getPage() {
        return page;
    }

    public List<Integer> getPlatforms() {
        return platforms;
    }
}
