/*
 * Sends each ad request as a JSON POST on the shared background executor and answers that
 * request's own callback on the main thread through MainThreadExecutor. Each available ad in a
 * successful answer is turned back into JSON text and mapped to BaseAdInfo with Gson. A
 * non-successful status, a network error and a parse error all end in the same ERROR_2000 failure.
 * The server address is read when the background task runs, so setServerUrl must be called before
 * the first request.
 */
package com.miui.zeus.mimo.sdk.server.invoker;

import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.AdResponse;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.ExecutorHolder;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.MainThreadExecutor;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Sends ad requests to the ad server and hands the parsed ads to the request's callback on the
 * main thread.
 */
public class AdRequestInvoker {
    public static final String TAG = "AdRequestInvoker";
    public static final int TIMEOUT_MS = 10000;

    private static final AdRequestInvoker INSTANCE = new AdRequestInvoker();
    private static final Gson GSON = new Gson();

    /**
     * volatile so that a URL set on the main thread is seen by the executor thread.
     */
    private volatile String serverUrl;

    public static AdRequestInvoker getInstance() {
        return INSTANCE;
    }

    /**
     * The ad server's endpoint, set by the host before it loads ads.
     */
    public void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Off the main thread, POSTs the request's JSON and answers on the main thread: the ads (an
     * empty list when the server has none) or ERROR_2000 for a failed request.
     */
    public void request(final AdRequest request) {
        ExecutorHolder.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is request.toString(); AdResponse.create parses the answer text,
                    // and its status decides success.
                    AdResponse response = AdResponse.create(post(serverUrl, request.toString()));
                    if (!response.isSuccessful()) {
                        Logger.error(TAG, "unsuccessful answer, status=" + response.status);
                        postFailure(request);
                        return;
                    }
                    // Built on the worker thread and handed whole to the main thread; an answer
                    // without an available array still reaches onSuccess, with an empty list.
                    final List<BaseAdInfo> adInfos = new ArrayList<>();
                    JSONArray available = response.getAvailableAdInfos();
                    if (available != null) {
                        for (int i = 0; i < available.length(); i++) {
                            // Each JSONObject is serialized again so that Gson can map it; a
                            // single entry that fails makes the whole request fail through the
                            // catch below.
                            adInfos.add(GSON.fromJson(available.getJSONObject(i).toString(), BaseAdInfo.class));
                        }
                    }
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onSuccess(adInfos);
                        }
                    });
                } catch (Exception e) {
                    Logger.error(TAG, "ad request failed", e);
                    // Covers connection errors, timeouts, HTTP error answers and parse errors
                    // alike.
                    postFailure(request);
                }
            }
        });
    }

    private static void postFailure(final AdRequest request) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onFailure(new AdError(ErrorCode.ERROR_2000));
            }
        });
    }

    /**
     * Throws on connection failure or an HTTP error answer, and the caller turns that into a
     * failure; the connect timeout and the read timeout are each 10 s.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream ends the body before the answer is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
                // Decoded as UTF-8, the same charset the request is sent in.
                return answer.toString("UTF-8");
            }
        } finally {
            // Runs in finally, so the connection is released on errors too.
            connection.disconnect();
        }
    }
}
