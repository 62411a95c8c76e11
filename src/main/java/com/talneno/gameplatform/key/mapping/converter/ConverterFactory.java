/*
 * Picks the converter class for a key mapping from its current type code, so callers can request a
 * conversion without checking the source kind themselves.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public class ConverterFactory {
    public static KeyMappingTypeConverter getConverter(KeyMapping keyMapping) {
        // Codes 64, 11 and 7 get dedicated converters; any other code, unknown ones included,
        // falls through to NormalTypeConverter.
        if (keyMapping.getType() == 64) {
            return new ComposedTypeConverter(keyMapping);
        } else if (keyMapping.getType() == 11) {
            return new DelayedComposedTypeConverter(keyMapping);
        } else if (keyMapping.getType() == 7) {
            return new MacroDefinitionTypeConverter(keyMapping);
        } else {
            return new NormalTypeConverter(keyMapping);
        }
    }
}
