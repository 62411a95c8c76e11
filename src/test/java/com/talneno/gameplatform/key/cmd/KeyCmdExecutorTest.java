package com.talneno.gameplatform.key.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.bytesdecoder.LengthFieldBasedBytesDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyCmdExecutorTest {

    private final KeyCmdExecutor executor = new KeyCmdExecutor(new KeyBoard(RuntimeEnvironment.getApplication()));
    private final CmdFactory factory = new CmdFactory();

    /** A sleep-time reply [05 32 time trailer trailer]: the decoder frames it by its first byte. */
    private static byte[] sleepReply(int minutes) {
        return new byte[]{5, 0x32, (byte) minutes, 0, 0};
    }

    private QuerySleepTimeCmd pending() {
        QuerySleepTimeCmd cmd = factory.newQuerySleepTimeCmd();
        // No device is connected: the write fails, but the command still waits for its reply.
        executor.doCmdNoWait(cmd);
        return cmd;
    }

    @Test
    public void splitFrameIsHandledOnceWhole() {
        QuerySleepTimeCmd cmd = pending();
        byte[] frame = sleepReply(30);
        executor.handleResponse(Arrays.copyOfRange(frame, 0, 1));
        executor.handleResponse(Arrays.copyOfRange(frame, 1, 3));
        assertEquals(-1, cmd.getSleepTime());
        executor.handleResponse(Arrays.copyOfRange(frame, 3, 5));
        assertEquals(30, cmd.getSleepTime());
        assertEquals(0, cmd.getResult());
    }

    @Test
    public void joinedFramesComeOutOneByOneAcrossTheRingBuffer() {
        // 60 replies of 5 bytes pass the decoder's 256-byte ring, each joined to half of the next.
        byte[] stream = new byte[60 * 5];
        for (int i = 0; i < 60; i++) {
            System.arraycopy(sleepReply(i), 0, stream, i * 5, 5);
        }
        QuerySleepTimeCmd cmd = pending();
        executor.handleResponse(Arrays.copyOfRange(stream, 0, 7));
        assertEquals(0, cmd.getSleepTime());
        for (int i = 1; i < 60; i++) {
            cmd = pending();
            executor.handleResponse(Arrays.copyOfRange(stream, i * 5 + 2, Math.min(stream.length, i * 5 + 7)));
            assertEquals(i, cmd.getSleepTime());
        }
    }

    @Test
    public void decoderReadsEachFrameOnceWhereverTheRingEnds() {
        // Two frames fill the ring exactly; once both are read nothing is left.
        LengthFieldBasedBytesDecoder decoder = new LengthFieldBasedBytesDecoder(10, 0, 1);
        decoder.write(sleepReply(1));
        decoder.write(sleepReply(2));
        assertArrayEquals(sleepReply(1), decoder.getAvailableBytes());
        assertArrayEquals(sleepReply(2), decoder.getAvailableBytes());
        assertNull(decoder.getAvailableBytes());

        // A length field after the id is found past the ring's end: the fourth 3-byte frame starts at the last byte.
        decoder = new LengthFieldBasedBytesDecoder(10, 1, 1);
        for (int i = 0; i < 4; i++) {
            decoder.write(new byte[]{0x32, 3, (byte) i});
            assertArrayEquals(new byte[]{0x32, 3, (byte) i}, decoder.getAvailableBytes());
        }
    }
}
