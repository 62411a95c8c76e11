/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 16.
 */
package com.talneno.gameplatform.key.mapping;

/***
 * 长按连发
 */
public class TurboMapping extends NormalKeyMapping
{
    public void setKeyType(int type)
    {
        super.setKeyType(16);
    }


}
