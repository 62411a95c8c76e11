/*
 * Maps a peripheral type constant to its profile. Both game pad types share GamePadProfile,
 * keyboards get KeyBoardProfile, and any other value returns null, which callers must check.
 */
package com.talneno.gameplatform.profile;

import com.talneno.gameplatform.key.KeyConstants;

public class DeviceProfileFactory {
    /**
     * 创建外设配置
     *
     * @param deviceType 外设类型
     * @return 外设配置
     */
    public static DeviceProfile newDeviceProfile(int deviceType) {
        if (deviceType == KeyConstants.TYPE_GAME_PAD) {
            return new GamePadProfile();
        }
        if (deviceType == KeyConstants.TYPE_KEY_BOARD) {
            return new KeyBoardProfile();
        }
        if (deviceType == KeyConstants.TYPE_NEW_GAME_PAD) {
            return new GamePadProfile();
        }
        return null;
    }

}
