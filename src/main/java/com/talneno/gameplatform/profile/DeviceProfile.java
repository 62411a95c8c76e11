package com.talneno.gameplatform.profile;

import com.talneno.gameplatform.key.cmd.KeyEvent;
import com.talneno.gameplatform.key.cmd.KeyEventTestMode;
import com.talneno.gameplatform.key.mapping.KeyMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Key catalogue for one device type. Subclasses fill keyList (kept in insertion order), keyNameMap
 * and keyImageMap in their constructors, and build mappings and events from raw bytes.
 */
public abstract class DeviceProfile {
    //所有键
    List<Integer> keyList = new ArrayList<>();
    //键名
    Map<Integer, String> keyNameMap = new HashMap<>();
    //键图片
    Map<Integer, Integer> keyImageMap = new HashMap<>();

    public List<Integer> getKeyList() {
        return keyList;
    }

    /**
     * 获取按键名字
     *
     * @param keyCode 键码
     * @return 名字
     */
    public String getKeyName(int keyCode) {
        // Returns null for a code with no registered name.
        return keyNameMap.get(keyCode);
    }

    /**
     * 获取按键图片
     *
     * @param keyCode 键码
     * @return 图片资源
     */
    public Integer getKeyImage(int keyCode) {
        // Returns null when the key has no registered image; not every listed key has one.
        return keyImageMap.get(keyCode);
    }

    /**
     * 创建一个 键映射
     *
     * @param keyCode 键码
     * @return 键映射
     */
    public abstract KeyMapping newKeyMapping(long keyCode);

    /**
     * 创建键事件
     *
     * @param value 键值
     * @return 键 事件
     */
    public abstract List<KeyEvent> newKeyEvent(byte[] value);

    /**
     * 创建键测试
     */
    public abstract KeyEventTestMode newKeyEventTestMode(byte[] value);

    /**
     * 获取测试类
     *
     * @return 测试 Activity 类
     */
    public abstract Class getTestKeyActivityClass();
}
