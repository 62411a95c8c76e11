package com.talneno.gameplatform.key.cmd;

/**
 * Query with a single byte argument; num keeps only its low byte.
 */
public class QueryDefaultPageCmd extends KeyCmd {
    public QueryDefaultPageCmd() {
        super(0x0e);
        this.content = new byte[1];
    }

    public void queryDefaultPage(int num) {
        content[0] = (byte) (num & 0XFF);
    }
}
