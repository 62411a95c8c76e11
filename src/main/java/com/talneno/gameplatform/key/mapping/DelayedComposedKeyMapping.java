/*
 * Composed mapping that reports type 11 and sends visitors to its own visit overload rather than
 * the parent's.
 */
package com.talneno.gameplatform.key.mapping;

public class DelayedComposedKeyMapping extends ComposedKeyMapping
{
    @Override
    public void accept(KeyMappingVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public int getType()
    {
        return 11;
    }

}
