/*
 * Wraps one key mapping whose factory code is 64 and turns each requested target kind into the
 * matching composed-to-X call on a handler, which does the real conversion. Asking for the
 * composed kind itself does nothing. convertTo chooses the target from a numeric type code.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public class ComposedTypeConverter implements KeyMappingTypeConverter{

    private KeyMapping keyMapping;

    public ComposedTypeConverter(KeyMapping keyMapping) {
        this.keyMapping = keyMapping;
    }

    @Override
    public void convertToComposed(KeyMappingTypeConvertHandler handler) {
        // 不需要进行类型转换，不可能转换成组合按键的类型
    }

    @Override
    public void convertToDelayedComposed(KeyMappingTypeConvertHandler handler) {
        handler.handleComposedToDelayedComposed(keyMapping);
    }

    @Override
    public void convertToNormal(int type, KeyMappingTypeConvertHandler handler) {
        handler.handleComposedToNormal(type, keyMapping);
    }

    @Override
    public void convertToMacroDefinition(KeyMappingTypeConvertHandler handler) {
        handler.handleComposedToMacroDefinition(keyMapping);
    }

    @Override
    public void convertTo(int type, KeyMappingTypeConvertHandler handler) {
        // Code 11 is the code ConverterFactory sends to the delayed-composed converter; every
        // other code is passed unchanged to convertToNormal as the target type.
        if (type == 11) {
            convertToDelayedComposed(handler);
        } else {
            convertToNormal(type, handler);
        }
    }
}
