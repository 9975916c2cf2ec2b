package com.miui.zeus.mimo.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {

    private MainThreadExecutor() {
    }

    /**
     * Queues the runnable on the main looper, also when called from the main thread itself.
     */
    public static void post(Runnable runnable) {
        // Never runs the runnable inline, even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
