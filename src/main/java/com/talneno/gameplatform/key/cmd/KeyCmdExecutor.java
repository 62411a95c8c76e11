/*
 * Sends commands to the keyboard and matches incoming frames back to them. doCmd writes a command
 * and blocks on that command's monitor until handleResponse finds a frame with the same id, stores
 * it and notifies. Only one command is tracked at a time, through currentCmd. Incoming frames go
 * first to the per-id active handlers, which may consume them. Frames claimed by neither a handler
 * nor the pending command go to the calibration and macro-recording callbacks.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.ApplicationContext;
import com.talneno.gameplatform.KeyBoard;
import com.talneno.gameplatform.activity.HardwareSettingActivity;
import com.talneno.gameplatform.bytesdecoder.LengthFieldBasedBytesDecoder;
import com.talneno.gameplatform.key.KeyConstants;
import com.talneno.gameplatform.manager.ActivityManager;
import com.talneno.gameplatform.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyCmdExecutor {

    private LengthFieldBasedBytesDecoder decoder;

    /**
     * The command awaiting a reply. Each doCmd or doCmdNoWait call replaces it, and nothing clears
     * it.
     */
    private KeyCmd currentCmd;

    private Map<Integer, ActiveCmdHandler> activeCmdHandlerMap;
    private KeyBoard keyBoard;

    private KeyCmdExecutorListener listener;

    public void setListener(KeyCmdExecutorListener listener) {
        this.listener = listener;
    }

    public KeyCmdExecutor(KeyBoard keyBoard) {

        decoder = new LengthFieldBasedBytesDecoder(256, 0, 1);
        activeCmdHandlerMap = new HashMap<>();
        this.keyBoard = keyBoard;

        initActiveCmdHandlerMap();
    }

    /**
     * Returns the write status when it is nonzero, -10 when no reply arrives within 3000 ms, and
     * otherwise the status the command parsed from its reply. The lock is taken before writing: a
     * reply that arrives before wait blocks in handleResponse until wait releases the monitor, so
     * its notify is not lost.
     */
    public int doCmd(KeyCmd keyCmd) {
        currentCmd = keyCmd;
        synchronized (keyCmd) {
            try {
                int state = write(keyCmd);
                if (state != 0) {
                    return state;
                }

                // wait for response
                keyCmd.wait(3000);

                byte[] response = keyCmd.getResponse();
                if (response == null) {
                    // timeout
                    return -10;
                }
            } catch (Exception ignore) {
                // An interrupted wait or other failure only prints the trace and falls through to
                // getResult, which is -1 if no reply was handled.
                ignore.printStackTrace();
            }
        }

        // result reported by the device
        return keyCmd.getResult();
    }

    /**
     * Returns a nonzero write status as it is; otherwise returns the result as it stands, normally
     * -1, because the reply is handled later.
     */
    public int doCmdNoWait(KeyCmd keyCmd) {
        currentCmd = keyCmd;

        synchronized (keyCmd) {
            try {
                int state = write(keyCmd);
                if (state != 0) {
                    return state;
                }

            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return currentCmd.getResult();
    }

    /**
     * Feeds one chunk to the decoder and handles at most one frame per call. Active handlers see
     * the frame first, then a pending command with the same id, then handleDeviceActiveResponse.
     */
    public void handleResponse(byte[] data) {

        decoder.write(data);
        byte[] bytes = decoder.getAvailableBytes();
        if (bytes == null || bytes.length == 0) {
            return;
        }

        // The command this frame may answer: an active handler's listener can already start the next one.
        KeyCmd cmd = currentCmd;
        if (handleActiveCmd(bytes)) {
            return;
        }

        if (cmd == null) {
            return;
        }

        // check id
        int id = bytes[1] & 0xFF;
        // Byte 1 is the id, read unsigned. setResponse and notify run under the command's lock,
        // the monitor doCmd waits on.
        if (cmd.getId() == id) {
            synchronized (cmd) {
                cmd.setResponse(bytes);
                cmd.notify();
            }
            return;
        }

        handleDeviceActiveResponse(bytes);
    }

    /**
     * Returns true only when a handler consumed the frame. Handlers that return false, such as the
     * default-page, host-state and edition ones, let a waiting command with that id still receive
     * the frame.
     */
    private boolean handleActiveCmd(byte[] data) {

        int id = data[1];
        ActiveCmdHandler handler = activeCmdHandlerMap.get(id);
        if (handler == null) {
            return false;
        }
        return handler.handleCmd(data);
    }

    /**
     * The two test-mode ids get separate handler instances, so each keeps its own last report for
     * duplicate filtering.
     */
    private void initActiveCmdHandlerMap() {
        activeCmdHandlerMap.put(KeyConstants.CMD_KEY_EVENT, new KeyEventHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_KEY_MOUSE_KEY_EVENT, new KeyEventHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_QUERY_DEFAULT_PAGE, new QueryDefaultPageHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_TEST_MODE, new TestModeHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_KEYBOARD_TEST_MODE, new TestModeHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_BLUETOOTH_HOST_STATE_QUERY, new BluetoothHostStateQueryHandler());
        activeCmdHandlerMap.put(KeyConstants.CMD_KEYBOARD_EDITION,new EditionHandler());

        activeCmdHandlerMap.put(KeyConstants.CMD_MACRO_KEY_EVENT, new MacroKeyEventHandler());
    }

    /**
     * Returns the keyboard's write status, which doCmd treats as success when it is 0.
     * CMD_SET_DATA_SEND sends raw content with no header, the OTA queries send getOTAData's
     * two-byte-id frame, and all other ids use getData.
     */
    private int write(KeyCmd cmd) {
        int id = cmd.getId();
        // OTA commands use their own write channels
        if (id == KeyConstants.CMD_QUERY_DEVICE_OTA_WHETHER_READY
                || id == KeyConstants.CMD_GET_SENT_BYTES_NUMBER
                || id == KeyConstants.CMD_QUERY_DEVICE_OTA_WHETHER_COMPLETE) {
            return keyBoard.otaWrite(cmd.getOTAData());
        } else if (id == KeyConstants.CMD_SET_DATA_SEND) {
            return keyBoard.otaDataWrite(cmd.getContent());
        } else {
            byte[] data = cmd.getData();
            return keyBoard.write(data);
        }
    }

    /**
     * Handles frames that no active handler consumed and no pending command claimed; other ids are
     * dropped.
     */
    private void handleDeviceActiveResponse(byte[] data) {

        int cmd = data[1] & 0xFF;
        if (cmd == KeyConstants.CMD_COMPLETE_SELF_CALIBRATION) {
            completeSelfCalibration();
        } else if (cmd == KeyConstants.CMD_REPORT_MACRO){
            ApplicationContext.getInstance().getKeyBoardSetter().recordingMacroReport(data);
        } else if (cmd == KeyConstants.CMD_END_REPORT_MACRO){
            ApplicationContext.getInstance().getKeyBoardSetter().endRecordingMacroReport();
        }
    }

    private void completeSelfCalibration() {
        ActivityManager activityManager = ActivityManager.getInstance();
        HardwareSettingActivity activity = (HardwareSettingActivity) activityManager.getActivity(HardwareSettingActivity.class);
        if (activity == null) {
            return;
        }

        // inform the activity that self calibration is complete
        activity.complete();
    }

    private interface ActiveCmdHandler {
        boolean handleCmd(byte[] data);
    }

    /**
     * Consumes key-event frames. Parsing, acknowledgement and listener calls run on a new thread,
     * so handleResponse returns at once.
     */
    private class KeyEventHandler implements ActiveCmdHandler {
        @Override
        public boolean handleCmd(final byte[] response) {
            new Thread() {
                @Override
                public void run() {
                    List<KeyEvent> keyEvents = ApplicationContext.getInstance().getDeviceProfile().newKeyEvent(response);
                    // acknowledge the key event
                    byte[] data = new byte[]{0x04, response[1], 0x00, 0x00};
                    // The acknowledgement is a four-byte frame, with length 4 in byte 0, echoing
                    // the event's id and its byte 3.
                    data[3] = response[3];
                    keyBoard.write(data);
                    if (listener != null) {
                        for (KeyEvent keyEvent : keyEvents) {
                            listener.onReceivedKeyEvent(keyEvent);
                        }
                    }
                }
            }.start();
            return true;
        }
    }

    /**
     * Calls the listener on the caller's thread, then lets the frame continue to the pending
     * command or to the device-active dispatch.
     */
    private class QueryDefaultPageHandler implements ActiveCmdHandler{
        @Override
        public boolean handleCmd(byte[] data) {
            System.out.println("CMD_QUERY_DEFAULT_PAGE");
            if(listener != null) {
                listener.onQueryDefaultPage();
            }
            return false;
        }
    }

    private class MacroKeyEventHandler implements ActiveCmdHandler{
        @Override
        public boolean handleCmd(final byte[] response) {
            new Thread() {
                @Override
                public void run() {
                    // acknowledge the macro event
                    byte[] data = new byte[]{0x04, response[1], 0x00, 0x00};
                    // Unlike the key-event acknowledgement, this one echoes the frame's last byte,
                    // where getData puts the sequence number.
                    data[3] = response[response.length - 1];
                    keyBoard.write(data);

                    if (listener != null) {
                        listener.onMacroReceived(response);
                    }
                }
            }.start();
            return true;
        }
    }

    private class TestModeHandler implements ActiveCmdHandler{

        /**
         * Holds the previous report for this handler instance. An identical consecutive report is
         * consumed without starting a thread or calling the listener.
         */
        byte[] lastResponse;

        @Override
        public boolean handleCmd(final byte[] response) {

            if(lastResponse!=null && Utils.isEqualBuffer(lastResponse, response)){
                return true;
            }

            lastResponse = response;

            System.out.println("CMD_TEST_MODE");
            new Thread() {
                @Override
                public void run() {
                    KeyEventTestMode keyEventTestMode = ApplicationContext.getInstance().getDeviceProfile().newKeyEventTestMode(response);

                    if (listener != null) {
                        listener.onKeyEventTestMode(keyEventTestMode);
                    }
                }
            }.start();

            return true;
        }
    }

    private class BluetoothHostStateQueryHandler implements ActiveCmdHandler{
        @Override
        public boolean handleCmd(byte[] response) {
            System.out.println("CMD_BLUETOOTH_HOST_STATE_QUERY");
            // Answers on the caller's thread, and returning false lets the frame continue to any
            // pending command with the same id.
            keyBoard.bluetoothHostStateQuery(2);
            return false;
        }
    }

    private class EditionHandler implements ActiveCmdHandler{
        @Override
        public boolean handleCmd(byte[] response) {
            if(listener != null) {
                listener.onKeyBoardEdition(Utils.hexToString(response));
            }
            return false;
        }
    }
    
    /**
     * onQueryDefaultPage and onKeyBoardEdition run on handleResponse's thread; the other three run
     * on threads started per frame.
     */
    public interface KeyCmdExecutorListener {
        void onReceivedKeyEvent(KeyEvent event);
        void onQueryDefaultPage();
        void onMacroReceived(byte[] response);
        void onKeyEventTestMode(KeyEventTestMode testMode);
        void onKeyBoardEdition(String keyBoardEdition);
    }


    /**
     * The first thread waits 5000 ms, which releases the lock, so the second thread, started 2000
     * ms later, enters and prints at once. doCmd relies on this same release.
     */
    public static void main(String[] args) {
        // test thread
        final Object object = new Object();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    // in block
                    System.out.println("get object + " + Thread.currentThread().getName() + ", " + System.currentTimeMillis());
                    try {
                        object.wait(5000);
                    } catch (Exception ignore) {

                    }
                }
            }
        };

        Thread thread1 = new Thread(task, "Thread - 1");
        Thread thread2 = new Thread(task, "Thread - 2");
        thread1.start();

        try {
            Thread.sleep(2000);

            thread2.start();

            thread2.join();
        } catch (Exception ignore) {

        }
    }
}
