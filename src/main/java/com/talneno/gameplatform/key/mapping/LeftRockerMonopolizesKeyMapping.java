/*
 * Normal key mapping whose constructor sets type 9; it has its own visitor overload rather than
 * the normal-key one.
 */
package com.talneno.gameplatform.key.mapping;

public class LeftRockerMonopolizesKeyMapping extends NormalKeyMapping
{
    public LeftRockerMonopolizesKeyMapping()
    {
        setKeyType(9);
    }

    @Override
    public void accept(KeyMappingVisitor visitor)
    {
        visitor.visit(this);
    }
}
