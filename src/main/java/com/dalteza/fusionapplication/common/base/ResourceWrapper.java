package com.dalteza.fusionapplication.common.base;

import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * Process-wide singleton. Resources come from AppContextHolder's context when the instance is first
 * created.
 */
public class ResourceWrapper implements ResourceProvider {
    private static ResourceWrapper instance;
    private final Resources resources;
    private final AppContextHolder contextHolder;

    private ResourceWrapper() {
        this.contextHolder = AppContextHolder.getInstance();
        this.resources = contextHolder.getContext().getResources();
    }

    /**
     * Created lazily with no locking. The first call must come after AppContextHolder holds a
     * context.
     */
    public static ResourceWrapper getInstance() {
        if (instance == null) {
            instance = new ResourceWrapper();
        }

        return instance;
    }

    @Override
    public String getString(int id, Object... args) {
        return resources.getString(id, args);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... args) {
        return resources.getQuantityString(id, quantity, args);
    }

    @Override
    public int getColor(int id) {
        // Reads the color through ContextCompat with the held context instead of the cached
        // resources.
        return ContextCompat.getColor(contextHolder.getContext(), id);
    }

    public int getInteger(int id)
    {
        return resources.getInteger(id);
    }

    @Override
    public String getString(int id) {
        return resources.getString(id);
    }
}
