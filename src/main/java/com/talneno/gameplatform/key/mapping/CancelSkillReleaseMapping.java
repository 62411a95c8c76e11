/*
 * Normal key mapping whose setKeyType ignores its argument and always stores 5.
 */
package com.talneno.gameplatform.key.mapping;

/***
 * 取消技能释放键
 */
public class CancelSkillReleaseMapping extends NormalKeyMapping
{
    public void setKeyType(int type)
    {
        super.setKeyType(5);
    }


}
