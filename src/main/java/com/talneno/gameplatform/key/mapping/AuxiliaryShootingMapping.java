/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 6.
 */
package com.talneno.gameplatform.key.mapping;

/***
 * 辅助瞄准键
 */
public class AuxiliaryShootingMapping extends NormalKeyMapping
{
    public void setKeyType(int type)
    {
        super.setKeyType(6);
    }


}
