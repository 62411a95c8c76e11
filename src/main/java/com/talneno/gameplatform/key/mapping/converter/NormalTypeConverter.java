/*
 * Wraps a key mapping whose code is none of 64, 11 or 7 and forwards each conversion request to
 * the handler's normal-to-X method. Every target kind reaches the handler, normal-to-normal
 * included, which receives the new type code so one normal type can change into another.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public class NormalTypeConverter implements KeyMappingTypeConverter{

    private KeyMapping keyMapping;

    public NormalTypeConverter(KeyMapping keyMapping) {
        this.keyMapping = keyMapping;
    }

    @Override
    public void convertToComposed(KeyMappingTypeConvertHandler handler) {
        handler.handleNormalToComposed(keyMapping);
    }

    @Override
    public void convertToDelayedComposed(KeyMappingTypeConvertHandler handler) {
        handler.handleNormalToDelayedComposed(keyMapping);
    }

    @Override
    public void convertToNormal(int type, KeyMappingTypeConvertHandler handler) {
        handler.handleNormalToNormal(type, keyMapping);
    }

    @Override
    public void convertToMacroDefinition(KeyMappingTypeConvertHandler handler) {
        handler.handleNormalToMacroDefinition(keyMapping);
    }

    @Override
    public void convertTo(int type, KeyMappingTypeConvertHandler handler) {
        // Only code 64 is singled out here; every other code goes to convertToNormal unchanged.
        if (type == 64) {
            convertToComposed(handler);
        } else {
            convertToNormal(type, handler);
        }
    }
}
