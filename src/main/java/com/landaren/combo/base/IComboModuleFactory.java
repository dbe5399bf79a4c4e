package com.landaren.combo.base;

import java.util.HashMap;

/**
 * Names, as strings, the class that serves each module key and each module's dispatcher. The
 * framework reads the four maps at start and loads every class it finds.
 */
public interface IComboModuleFactory {
    /**
     * These are raw HashMaps, so the compiler checks neither the key types nor the value types.
     */
    HashMap loadComboModules();

    HashMap loadDispatchers();

    HashMap loadExternDispatchers();

    HashMap loadExternModules();
}
