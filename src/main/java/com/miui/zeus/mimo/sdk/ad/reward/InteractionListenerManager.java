/*
 * Holds a process-wide map from upId to the host's reward interaction listener; the code that
 * shows a reward ad and RewardVideoAdActivity share it, and the activity looks the listener up by
 * the ad's upId.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one interaction listener per upId, so the reward activity finds the host's listener.
 */
public class InteractionListenerManager {
    private static final InteractionListenerManager INSTANCE = new InteractionListenerManager();

    private final Map<String, RewardVideoAd.RewardVideoInteractionListener> listeners = new ConcurrentHashMap<>();

    public static InteractionListenerManager getInstance() {
        return INSTANCE;
    }

    public RewardVideoAd.RewardVideoInteractionListener getListener(String upId) {
        // A null upId gives null, because ConcurrentHashMap refuses null keys.
        return upId == null ? null : listeners.get(upId);
    }

    /**
     * A null listener removes the entry, since the map cannot hold null values.
     */
    public void setListener(String upId, RewardVideoAd.RewardVideoInteractionListener listener) {
        if (listener == null) {
            listeners.remove(upId);
        } else {
            listeners.put(upId, listener);
        }
    }

    public void clear() {
        listeners.clear();
    }
}
