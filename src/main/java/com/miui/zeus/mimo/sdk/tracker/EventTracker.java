/*
 * Sends monitor requests for ad actions without waiting for them. track picks the URL list for the
 * action, and only SKIP has one. It then submits one task per URL to the shared daemon pool in
 * ExecutorHolder, so track returns before any request finishes and the requests complete in no
 * fixed order. Each task opens its URL, logs the response code with the tracker's name and
 * disconnects.
 */
package com.miui.zeus.mimo.sdk.tracker;

import android.content.Context;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.ExecutorHolder;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.analytics.AnalyticsAction;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reports what the user did with an ad by requesting the ad's monitor URLs for that action, off
 * the main thread.
 */
public class EventTracker<T extends BaseAdInfo> {
    public static final String TAG = "EventTracker";

    public final Context context;
    public final String name;

    public EventTracker(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void track(AnalyticsAction action, T info) {
        // A null info, any other action or a null list from the ad all end here without a request.
        final List<String> urls = action == AnalyticsAction.SKIP && info != null ? info.getSkipMonitorUrls() : null;
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            ExecutorHolder.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    hit(url);
                }
            });
        }
    }

    private void hit(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode is what sends the request; any status, even an error one, is only
            // logged.
            Logger.debug(TAG, name, " ", url, " -> ", String.valueOf(connection.getResponseCode()));
            connection.disconnect();
        } catch (Exception e) {
            // Malformed URLs and I/O failures end here and are not retried.
            Logger.error(TAG, "monitor request failed: " + url, e);
        }
    }
}
