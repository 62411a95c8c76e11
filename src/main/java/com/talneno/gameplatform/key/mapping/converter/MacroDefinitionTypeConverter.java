/*
 * Wraps a key mapping of factory code 7 and maps conversion requests onto the handler's
 * macro-definition-to-X methods. Converting to the delayed-composed kind is a no-op, while
 * converting to macro definition still reaches the handler.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public class MacroDefinitionTypeConverter implements KeyMappingTypeConverter{

    private KeyMapping keyMapping;

    public MacroDefinitionTypeConverter(KeyMapping keyMapping) {
        this.keyMapping = keyMapping;
    }

    @Override
    public void convertToComposed(KeyMappingTypeConvertHandler handler) {
        handler.handleMacroDefinitionToComposed(keyMapping);
    }

    @Override
    public void convertToDelayedComposed(KeyMappingTypeConvertHandler handler) {
        // 不需要进行类型转换，不可能转换成延时类型的组合按键
    }

    @Override
    public void convertToNormal(int type, KeyMappingTypeConvertHandler handler) {
        handler.handleMacroDefinitionToNormal(type, keyMapping);
    }

    @Override
    public void convertToMacroDefinition(KeyMappingTypeConvertHandler handler) {
        handler.handleMacroDefinitionToMacroDefinition(keyMapping);
    }

    @Override
    public void convertTo(int type, KeyMappingTypeConvertHandler handler) {
        // Codes 64 and 7 select the composed and macro-definition paths; any other code is passed
        // to convertToNormal as the target type.
        if (type == 64) {
            convertToComposed(handler);
        } else if (type == 7) {
            convertToMacroDefinition(handler);
        } else {
            convertToNormal(type, handler);
        }
    }
}
