/*
 * Wraps a key mapping of factory code 11 and forwards conversion requests to the handler's
 * delayed-composed-to-X methods. Requests to stay delayed-composed or to become a macro definition
 * are no-ops, so the handler hears nothing for them.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public class DelayedComposedTypeConverter implements KeyMappingTypeConverter{

    private KeyMapping keyMapping;

    public DelayedComposedTypeConverter(KeyMapping keyMapping) {
        this.keyMapping = keyMapping;
    }

    @Override
    public void convertToComposed(KeyMappingTypeConvertHandler handler) {
        handler.handleDelayedComposedToComposed(keyMapping);
    }

    @Override
    public void convertToDelayedComposed(KeyMappingTypeConvertHandler handler) {
        // 不需要进行类型转换，不可能转换成同组合按键的类型
    }

    @Override
    public void convertToNormal(int type, KeyMappingTypeConvertHandler handler) {
        handler.handleDelayedComposedToNormal(type, keyMapping);
    }

    @Override
    public void convertToMacroDefinition(KeyMappingTypeConvertHandler handler) {
        // 不需要进行类型转换，不可能转换成宏定义的类型
    }

    @Override
    public void convertTo(int type, KeyMappingTypeConvertHandler handler) {
        // Code 64, the factory's composed code, leads to the composed handler; every other code is
        // handed to convertToNormal as the target type.
        if (type == 64) {
            convertToComposed(handler);
        } else {
            convertToNormal(type, handler);
        }
    }
}
