/*
 * Declares one visit overload per mapping class. Each class's accept calls visit(this), and the
 * static type of this selects the overload. Subclasses without their own accept, such as
 * TurboMapping, therefore reach visit(NormalKeyMapping).
 */
package com.talneno.gameplatform.key.mapping;

public interface KeyMappingVisitor
{
    public void visit(MouseWheelKeyMapping keyMapping);

    public void visit(ComposedKeyMapping keyMapping);

    public void visit(DelayedComposedKeyMapping keyMapping);

    public void visit(JoyStickKeyMapping keyMapping);

    public void visit(MouseKeyKeyMapping keyMapping);

    public void visit(LeftRockerMonopolizesKeyMapping keyMapping);

    public void visit(MacroDefinitionKeyMapping mapping);

    public void visit(NormalKeyMapping normalKeyMapping);
}
