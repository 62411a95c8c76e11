/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 4.
 */
package com.talneno.gameplatform.key.mapping;

/**
 * 绑定右摇杆按键
 */
public class BindRightJoystickMapping extends NormalKeyMapping
{
    @Override
    public void setKeyType(int keyType)
    {
        super.setKeyType(4);
    }
}
