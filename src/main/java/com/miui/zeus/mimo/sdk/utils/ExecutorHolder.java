package com.miui.zeus.mimo.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads; they are daemons, so they never keep the host's process alive.
 */
public final class ExecutorHolder {
    /**
     * Cached pool: there is no upper bound on threads, and idle ones end after 60 seconds.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mimo-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ExecutorHolder() {
    }
}
