/*
 * Gives the single ResourceCache shared across the process; the class itself cannot be
 * instantiated.
 */
package com.miui.zeus.mimo.sdk.server.cache;

public final class CacheManager {
    private static final ResourceCache CACHE = new ResourceCache();

    private CacheManager() {
    }

    public static ResourceCache getInstance() {
        return CACHE;
    }
}
