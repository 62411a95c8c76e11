/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 3.
 */
package com.talneno.gameplatform.key.mapping;

/***
 * 视角鼠标控件
 */
public class LookMapMapping extends NormalKeyMapping
{
    public void setKeyType(int type)
    {
        super.setKeyType(3);
    }
}
