package com.dalteza.fusionapplication.common.base;

/**
 * Strings and colours for view models and models that hold no context; ResourceWrapper is the
 * app's implementation.
 */
public interface ResourceProvider {
    String getString(int id);

    String getString(int id, Object... args);

    String getQuantityString(int id, int quantity, Object... args);

    int getColor(int id);

    default String getFormattedString(int id, Object... args) {
        return getString(id, args);
    }
}
