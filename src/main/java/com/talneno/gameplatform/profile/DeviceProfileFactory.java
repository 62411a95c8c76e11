package com.talneno.gameplatform.profile;

public class DeviceProfileFactory {
    /**
     * 创建外设配置
     *
     * @param deviceType 外设类型
     * @return 外设配置
     */
    public static DeviceProfile newDeviceProfile(int deviceType) {
        // Types 1 and 3 both map to the gamepad profile. Any other type returns null, so callers
        // must check.
        if (deviceType == 1) {
            return new GamePadProfile();
        }
        if (deviceType == 2) {
            return new KeyBoardProfile();
        }
        if (deviceType == 3) {
            return new GamePadProfile();
        }
        return null;
    }

}
