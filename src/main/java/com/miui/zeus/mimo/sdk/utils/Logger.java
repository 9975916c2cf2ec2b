/*
 * Each level has two forms: separate parts joined into one message, or a message with a throwable
 * passed straight to Log.
 */
package com.miui.zeus.mimo.sdk.utils;

import android.util.Log;

/**
 * The SDK's log: each call joins its parts into one message and writes it to android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Parts are joined with no separator, so callers add their own spaces; a null array gives an
     * empty message, and a null part appends "null".
     */
    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * For example, parts name, " ", url, " -> " and "200" log as "name url -> 200".
     */
    public static void debug(String tag, String... parts) {
        Log.d(tag, join(parts));
    }

    public static void debug(String tag, String message, Throwable t) {
        Log.d(tag, message, t);
    }

    public static void info(String tag, String... parts) {
        Log.i(tag, join(parts));
    }

    public static void info(String tag, String message, Throwable t) {
        Log.i(tag, message, t);
    }

    public static void warn(String tag, String... parts) {
        Log.w(tag, join(parts));
    }

    public static void warn(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void error(String tag, String... parts) {
        Log.e(tag, join(parts));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
