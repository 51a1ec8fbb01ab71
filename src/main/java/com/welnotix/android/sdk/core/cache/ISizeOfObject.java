package com.welnotix.android.sdk.core.cache;

/**
 * Implemented by objects that can report their own size to a cache.
 */
public interface ISizeOfObject {
    /**
     * Return the size of this object.
     */
    int sizeOf();
}
