/*
 * Holds a one-byte default-page query payload, which queryDefaultPage sets from the low 8 bits of
 * num.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.key.KeyConstants;

public class QueryDefaultPageCmd extends KeyCmd {
    public QueryDefaultPageCmd() {
        super(KeyConstants.CMD_QUERY_DEFAULT_PAGE);
        this.content = new byte[1];
    }

    public void queryDefaultPage(int num) {
        content[0] = (byte) (num & 0XFF);
    }
}
