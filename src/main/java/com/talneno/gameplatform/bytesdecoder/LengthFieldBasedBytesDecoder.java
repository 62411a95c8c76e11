/*
 * Cuts frames whose size is read, big-endian, from a length field at a fixed offset inside each
 * frame's header, leaving incomplete frames buffered.
 */
package com.talneno.gameplatform.bytesdecoder;

/**
 * 基于长度数据报文解码器
 */
public class LengthFieldBasedBytesDecoder extends BytesDecoder {
    /**
     * 数据包头部长度字段数组在整个数据报文中的偏移量
     */
    private int fieldOffset;
    /**
     * 数据报文头部长度字段数组的长度，单位：Byte
     */
    private int fieldLength;

    public LengthFieldBasedBytesDecoder(int capacity, int fieldOffset, int fieldLength) {
        super(capacity);
        this.fieldOffset = fieldOffset;
        this.fieldLength = fieldLength;
    }

    /**
     * 检测可读的字节内容。
     *
     * @return 如果检测到，则返回读取的字节内容，否则返回 null
     */
    @Override
    public byte[] getAvailableBytes() {
        //如果数据报文并未完整
        if (readableBytesLength() < (fieldOffset + fieldLength))
            return null;

        byte[] lengthBytes = new byte[fieldLength];
        // Peeks without consuming; the modulo wraps the field start past the array end.
        int pos = (getReadIndex() + fieldOffset) % length();
        for (int i = 0; i < fieldLength; i++) {
            lengthBytes[i] = byteAtPosition(pos);
            pos = nextReadPos(pos);
        }

        int frameLength = 0;
        for (int i = fieldLength - 1, e = 0; i >= 0; i--, e++) {
            // The last field byte is least significant: field bytes 0x01 0x02 give 256 + 2 = 258.
            frameLength = frameLength | ((lengthBytes[i] & 0xFF) << (8 * e));
        }

        //如果数据报文并未完整
        if (readableBytesLength() < frameLength) {
            return null;
        }
        // The decoded value counts the whole frame from the read index, header included; a value
        // of 0 reads nothing and returns an empty array.
        return read(frameLength);
    }

    public static void main(String[] args) {
        LengthFieldBasedBytesDecoder decoder = new LengthFieldBasedBytesDecoder(5, 0, 1);

        byte[] data = new byte[]{};
        decoder.write(data);
        decoder.getAvailableBytes();
        decoder.getAvailableBytes();
    }
}
