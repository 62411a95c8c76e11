/*
 * Normal key mapping whose constructor sets type 9; accept sends visitors to its own overload.
 */
package com.talneno.gameplatform.key.mapping;

public class MouseKeyKeyMapping extends NormalKeyMapping
{
    public MouseKeyKeyMapping()
    {
        setKeyType(9);
    }

    @Override
    public void accept(KeyMappingVisitor visitor)
    {
        visitor.visit(this);
    }
}
