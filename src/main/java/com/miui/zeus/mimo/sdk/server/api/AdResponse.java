/*
 * Holds one parsed ad-server response. parse overrides the BaseResponse hook: it stores the JSON
 * object and pulls out the trigger id, the adInfos and cacheAssets arrays, and the adSdkControl
 * object. The getAvailable methods return an array only when the inherited isSuccessful check
 * passes and the array has at least one entry; otherwise they return null.
 */
package com.miui.zeus.mimo.sdk.server.api;

import com.miui.zeus.mimo.sdk.server.http.BaseResponse;
import com.miui.zeus.mimo.sdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponse extends BaseResponse {
    public static final String TAG = "AdResponse";

    public static final String KEY_TRIGGER_ID = "triggerId";
    public static final String KEY_AD_INFOS = "adInfos";
    public static final String KEY_AD_SDK_CONTROL = "adSdkControl";
    public static final String KEY_CACHE_ASSETS = "cacheAssets";

    public String triggerId;
    public JSONArray adInfos;
    public JSONArray cacheAssets;
    public JSONObject adSdkControl;

    public JSONObject responseJson;

    public static AdResponse create(String json) {
        return new AdResponse(json);
    }

    public AdResponse(String response) {
        super(response);
    }

    @Override
    public void parse(JSONObject json) {
        try {
            // optString gives an empty string for a missing triggerId. The optJSONArray and
            // optJSONObject lookups give null, so every later reader must handle null.
            responseJson = json;
            triggerId = responseJson.optString(KEY_TRIGGER_ID);
            adInfos = responseJson.optJSONArray(KEY_AD_INFOS);
            adSdkControl = responseJson.optJSONObject(KEY_AD_SDK_CONTROL);
            cacheAssets = responseJson.optJSONArray(KEY_CACHE_ASSETS);
        } catch (Exception e) {
            Logger.error(TAG, "parse exception", e);
        }
    }

    @Override
    public boolean hasAdInfos() {
        // An array that is present but empty counts as having no ad infos, the same as a missing
        // one.
        return (adInfos != null && adInfos.length() > 0);
    }

    public boolean hasCacheAssets() {
        return (cacheAssets != null && cacheAssets.length() > 0);
    }

    public JSONObject getAdSdkControl() {
        return adSdkControl;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    /**
     * Returns null both for a failed response and for a missing or empty array, so a caller cannot
     * tell those cases apart from the result alone.
     */
    public JSONArray getAvailableAdInfos() {
        return isSuccessful() && hasAdInfos() ? adInfos : null;
    }

    public JSONArray getAvailableCacheAssets() {
        return isSuccessful() && hasCacheAssets() ? cacheAssets : null;
    }
}
