package com.miui.zeus.mimo.sdk.utils;

import android.content.Context;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

/**
 * Keeps the application context that the host app hands the SDK once, before it loads any ad.
 */
public final class AppContextHolder {
    /**
     * Volatile, so worker threads see a context set on another thread. It is null until setContext
     * runs.
     */
    private static volatile Context context;

    private AppContextHolder() {
    }

    public static void setContext(Context ctx) {
        context = AndroidUtils.getAppContext(ctx);
    }

    public static Context getContext() {
        return context;
    }
}
