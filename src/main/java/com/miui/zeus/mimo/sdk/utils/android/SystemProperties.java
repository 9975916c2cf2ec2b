package com.miui.zeus.mimo.sdk.utils.android;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through the hidden android.os.SystemProperties.
 */
public final class SystemProperties {
    public static final String TAG = "SystemProperties";

    private SystemProperties() {
    }

    /**
     * The property's value, or null when it is not set.
     */
    public static String get(String key) {
        // An unset property, an empty value and a failed read all come back as null here.
        String value = get(key, "");
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The property's value, or def when it is not set or can't be read.
     */
    public static String get(String key, String def) {
        try {
            // Looked up by reflection on every call, since apps can't link against this class.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, def);
        } catch (Exception e) {
            Logger.error(TAG, "get " + key, e);
            return def;
        }
    }
}
