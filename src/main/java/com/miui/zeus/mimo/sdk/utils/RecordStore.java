/*
 * Persists strings across launches, in one private preferences file per name.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small persistent string store: the SharedPreferences of the given name.
 */
public class RecordStore {
    private final SharedPreferences preferences;

    public RecordStore(String name) {
        // AppContextHolder.setContext must run before this; otherwise getContext yields null and
        // construction throws.
        preferences = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later getString
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }
}
