/*
 * Base for decoders that return one complete frame per getAvailableBytes call, or null, from the
 * inherited ring.
 */
package com.talneno.gameplatform.bytesdecoder;

public abstract class BytesDecoder extends BytesBuffer {
    public BytesDecoder(int capacity) {
        super(capacity);
    }

    public abstract byte[] getAvailableBytes();

    /**
     * 根据当前的位置获取下一个位置 <br>
     * 注意： 数组越界情况未处理
     */
    protected int nextReadPos(int currentPos) {
        int ret = currentPos + 1;
        if (ret == length()) {
            ret = 0;
        }
        return ret;
    }
}
