/*
 * Factory for cached objects; the no-argument create passes null arguments.
 */
package com.valmeto.db2util;

public abstract class UtilInstanceCreator<T> {
    public abstract T create(IUtilCacheableArgs args);

    public T create() {
        return create(null);
    }
}
