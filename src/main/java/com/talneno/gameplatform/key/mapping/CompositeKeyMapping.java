/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 8.
 */
package com.talneno.gameplatform.key.mapping;

/**
 * 复合按键
 */
public class CompositeKeyMapping extends NormalKeyMapping
{
    @Override
    public void setKeyType(int type)
    {
        super.setKeyType(8);
    }
}
