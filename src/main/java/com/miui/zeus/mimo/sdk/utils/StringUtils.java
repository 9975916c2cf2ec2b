/*
 * Null-safe emptiness check: null and "" fail, while " " passes.
 */
package com.miui.zeus.mimo.sdk.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
