package com.miui.zeus.mimo.sdk.utils;

public final class PlaybackConfig {
    /**
     * A video paused for longer than this (ms) starts over instead of resuming.
     */
    public static final long MIN_RESUME_INTERVAL = 5000L;

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private PlaybackConfig() {
    }
}
