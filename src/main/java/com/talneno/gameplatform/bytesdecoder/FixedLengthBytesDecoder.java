/*
 * Splits the ring's bytes into frames of one fixed length, returning null until a whole frame is
 * buffered.
 */
package com.talneno.gameplatform.bytesdecoder;

/**
 * 定长数据报文解码器
 */
public class FixedLengthBytesDecoder extends BytesDecoder {
    private int frameLength;

    public FixedLengthBytesDecoder(int capacity, int fixedLength) {
        super(capacity);
        this.frameLength = fixedLength;
    }

    @Override
    public byte[] getAvailableBytes() {
        if (readableBytesLength() >= frameLength) {
            return read(frameLength);
        } else return null;
    }

}
