/*
 * Common contract for the four source-kind converters: the convertToX methods name the target
 * directly, while convertTo derives it from a type code and delegates to one of them.
 */
package com.talneno.gameplatform.key.mapping.converter;

public interface KeyMappingTypeConverter {
    void convertToComposed(KeyMappingTypeConvertHandler handler);

    void convertToDelayedComposed(KeyMappingTypeConvertHandler handler);

    void convertToNormal(int type, KeyMappingTypeConvertHandler handler);

    void convertToMacroDefinition(KeyMappingTypeConvertHandler handler);

    void convertTo(int type, KeyMappingTypeConvertHandler handler);
}
