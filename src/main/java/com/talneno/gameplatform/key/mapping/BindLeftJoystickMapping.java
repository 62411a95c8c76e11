/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 2.
 */
package com.talneno.gameplatform.key.mapping;

/***
 * 绑定左摇杆按键
 */
public class BindLeftJoystickMapping extends NormalKeyMapping
{
    public void setKeyType(int type)
    {
        super.setKeyType(2);
    }


}
