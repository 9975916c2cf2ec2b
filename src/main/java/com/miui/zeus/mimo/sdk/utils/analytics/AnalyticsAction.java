package com.miui.zeus.mimo.sdk.utils.analytics;

/**
 * What a user did with an ad, as the EventTracker reports it.
 */
public enum AnalyticsAction {
    /**
     * EventTracker sends monitor requests for this action only.
     */
    SKIP
}
