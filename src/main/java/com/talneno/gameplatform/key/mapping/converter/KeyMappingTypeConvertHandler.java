/*
 * Callback set that performs the real type changes; each method names a source kind and a target
 * kind, and a converter calls at most one of them per request. The variants taking an int receive
 * the requested normal type code, so one method covers every normal target.
 */
package com.talneno.gameplatform.key.mapping.converter;

import com.talneno.gameplatform.key.mapping.KeyMapping;

public interface KeyMappingTypeConvertHandler {
    void handleNormalToNormal(int type, KeyMapping keyMapping);

    void handleNormalToMacroDefinition(KeyMapping keyMapping);

    void handleNormalToDelayedComposed(KeyMapping keyMapping);

    void handleNormalToComposed(KeyMapping keyMapping);

    void handleMacroDefinitionToComposed(KeyMapping keyMapping);

    void handleMacroDefinitionToNormal(int type, KeyMapping keyMapping);

    void handleMacroDefinitionToMacroDefinition(KeyMapping keyMapping);

    void handleComposedToMacroDefinition(KeyMapping keyMapping);

    void handleComposedToDelayedComposed(KeyMapping keyMapping);

    void handleComposedToNormal(int type, KeyMapping keyMapping);

    void handleDelayedComposedToComposed(KeyMapping keyMapping);

    void handleDelayedComposedToNormal(int type, KeyMapping keyMapping);
}
