/*
 * Lets a mapping pass itself to a KeyMappingVisitor so the visitor can handle each mapping class
 * separately.
 */
package com.talneno.gameplatform.key.mapping;

public interface KeyMappingVisitable
{
    public void accept(KeyMappingVisitor visitor);
}
