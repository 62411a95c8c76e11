/*
 * Holds a pressed-key state: a key code plus the profile key values that share bits with it. The
 * list is parsed from the code, or taken as given in the two-argument constructor, where it is not
 * copied.
 */
package com.talneno.gameplatform.key.cmd;

import com.talneno.gameplatform.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class KeyEvent {

    private long keyCode;

    private List<Integer> keys = new ArrayList<>();

    public KeyEvent(long keyCode) {
        this.keyCode = keyCode;
        parseKeys(keyCode);

    }

    public KeyEvent(long keyCode,List<Integer> codearray) {
        this.keyCode = keyCode;
        keys =  codearray;
    }

    /**
     * Bytes 2, 3 and 4 form a big-endian 24-bit code; for example, 0x01, 0x02 and 0x03 give
     * 0x010203.
     */
    public KeyEvent(byte[] content) {
        long code = content[2] & 0x00FF;
        code = (code << 16) | (content[3] & 0xFF) << 8;
        code = code | content[4] & 0xFF;
        this.keyCode = code;
        parseKeys(keyCode);
    }

    public List<Integer> getKeys() {
        return keys;
    }

    public long getKeyCode() {
        return keyCode;
    }

    /**
     * Adds, in profile order, each profile value whose AND with the code is positive; for
     * non-negative codes, that means they share a bit.
     */
    private void parseKeys(long keyCode){
        List<Integer> keyList = ApplicationContext.getInstance().getDeviceProfile().getKeyList();
        for (int keyValue : keyList) {
            long key = keyCode & keyValue;
            if (key > 0) {
                keys.add(keyValue);
            }
        }
    }
}
