/*
 * Keeps a fixed-size ring of bytes with separate write and read positions, every method locked on
 * the instance. Equal positions mean empty. Decoder subclasses peek with byteAtPosition and the
 * index getters, then consume with read.
 */
package com.talneno.gameplatform.bytesdecoder;

public class BytesBuffer {
    private byte[] buffer;
    private int writeIndex;
    private int readIndex;

    public BytesBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public synchronized void write(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Wrapping comes before storing, so a write that fills the array leaves writeIndex at
            // its end and the buffer counts as full, not empty.
            if (writeIndex >= buffer.length) {
                writeIndex = 0;
            }
            buffer[writeIndex++] = bytes[i];
        }
    }

    /**
     * Does not check how many bytes are readable; callers compare with readableBytesLength first.
     */
    public synchronized byte[] read(int numbers) {
        byte[] ret = new byte[numbers];
        for (int i = 0; i < numbers; i++) {
            ret[i] = buffer[readIndex++];
            if (readIndex >= buffer.length) {
                readIndex = 0;
                // Everything up to a write index left at the end has been read.
                if (writeIndex >= buffer.length) {
                    writeIndex = 0;
                }
            }
        }
        return ret;
    }

    public synchronized int readableBytesLength() {
        if (readIndex == writeIndex) {
            return 0;
        }
        if (readIndex > writeIndex) {
            // Example with capacity 10: readIndex 8 and writeIndex 3 give 10 - 8 + 3 = 5 bytes.
            return buffer.length - readIndex + writeIndex;
        } else {
            return writeIndex - readIndex;
        }
    }

    public synchronized int getReadIndex() {
        return this.readIndex;
    }

    public synchronized int getWriteIndex() {
        return this.writeIndex;
    }

    public synchronized byte byteAtPosition(int position) {
        return buffer[position];
    }

    public synchronized int length() {
        return buffer.length;
    }

    /**
     * Trace: two writes of five leave writeIndex 10 and 10 readable; reading 10 wraps both indexes
     * to 0; then five more and one read leave 4.
     */
    public static void main(String[] args) {
        BytesBuffer bytesBuffer = new BytesBuffer(10);

        // write bytes
        bytesBuffer.write(new byte[]{1, 2, 3, 4, 5});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        bytesBuffer.write(new byte[]{6, 7, 8, 9, 10});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();
        // read
        bytesBuffer.read(10);
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();

        // write bytes again

        bytesBuffer.write(new byte[]{11, 12, 13, 14, 15});
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();

        // read
        bytesBuffer.read(1);
        bytesBuffer.getReadIndex();
        bytesBuffer.getWriteIndex();
        bytesBuffer.readableBytesLength();

    }
}
