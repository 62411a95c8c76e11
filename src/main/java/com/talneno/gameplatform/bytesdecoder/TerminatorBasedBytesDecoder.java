/*
 * Cuts frames ending in a terminator byte sequence, returning the bytes from the read index
 * through the terminator, or null until one is buffered; scan and read share one hold of the
 * instance lock.
 */
package com.talneno.gameplatform.bytesdecoder;

/**
 * 基于结束标记数据报文解码器
 */
public class TerminatorBasedBytesDecoder extends BytesDecoder {
    private byte[] terminator;

    public TerminatorBasedBytesDecoder(int capacity, byte[] terminator) {
        super(capacity);
        this.terminator = terminator;
    }

    @Override
    public synchronized byte[] getAvailableBytes() {
        int len = readableBytesLength();
        if (len < terminator.length) {
            return null;
        }
        int currentPos = getReadIndex();
        // i counts bytes from the read index, so a match starting at i ends the frame after i plus
        // the terminator's length bytes; e.g. terminator 0x0D 0x0A found at i = 2 gives read(4).
        for (int i = 0; i < len; i++) {
            byte b = byteAtPosition(currentPos);
            if (b == terminator[0]) {
                if (terminator.length == 1) {
                    return read(i + 1);
                }

                // Too few bytes remain to hold the rest of the terminator, so the scan waits for
                // more data.
                if (len - i < terminator.length) {
                    return null;
                }

                int nextpos = nextReadPos(currentPos);
                boolean isEquals = true;
                for (int j = 1; j < terminator.length; j++) {
                    byte nb = byteAtPosition(nextpos);
                    if (nb != terminator[j]) {
                        isEquals = false;
                        break;
                    } else {
                        nextpos = nextReadPos(nextpos);
                    }
                }

                if (isEquals) {
                    return read(i + terminator.length);
                } else
                    currentPos = nextReadPos(currentPos);
            } else {
                currentPos = nextReadPos(currentPos);
            }

        }
        return null;
    }

    public static void main(String[] args) {
        TerminatorBasedBytesDecoder decoder = new TerminatorBasedBytesDecoder(10, new byte[]{});
        decoder.write(new byte[]{});
        decoder.getAvailableBytes();
        decoder.write(new byte[]{});
        decoder.getAvailableBytes();

        decoder.getAvailableBytes();

        decoder.write(new byte[]{});
        decoder.getAvailableBytes();
    }
}
