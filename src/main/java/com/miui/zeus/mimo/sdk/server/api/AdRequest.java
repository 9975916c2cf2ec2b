/*
 * Wraps one ad request as JSON. deserialize parses a string into a JSONObject and passes it to the
 * constructor, which keeps the object and reads upId and adCount from it. toString returns the
 * kept JSON text; for a request made with the no-argument constructor, it rebuilds the JSON from
 * those two fields instead.
 */
package com.miui.zeus.mimo.sdk.server.api;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.utils.Logger;

import org.json.JSONObject;

public class AdRequest {
    public static final String TAG = "AdRequest";
    public JSONObject json;

    public static final int DEFAULT_AD_COUNT = 1;
    public static final String KEY_UP_ID = "upId";
    public static final String KEY_AD_COUNT = "adCount";

    public String upId;
    public int adCount = DEFAULT_AD_COUNT;
    public AdRequestCallback callback;


    public AdRequest(JSONObject json, AdRequestCallback callback) {
        this.callback = callback;
        // A null json leaves json and upId null and adCount at 1. An absent upId key gives an
        // empty string, not null.
        if (null != json) {
            this.json = json;
            upId = json.optString(KEY_UP_ID);
            // A request without adCount keeps the default of 1.
            adCount = this.json.optInt(KEY_AD_COUNT, DEFAULT_AD_COUNT);
        }
    }

    public AdRequest() {

    }

    public static AdRequest deserialize(String requestJson, AdRequestCallback callback) {
        try {
            AdRequest request = null;
            // Null or empty input returns null without parsing. Malformed JSON throws inside the
            // try, is logged, and also ends in null.
            if (!TextUtils.isEmpty(requestJson)) {
                request = new AdRequest(new JSONObject(requestJson), callback);
            }
            return request;
        } catch (Exception e) {
            Logger.error(TAG, "deserialize exception:", e);
        }
        return null;
    }

    @Override
    public String toString() {
        // A kept json wins, so later changes to upId or adCount do not show in the result.
        if (null != json) {
            return json.toString();
        }
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_UP_ID, upId);
            json.put(KEY_AD_COUNT, adCount);
            return json.toString();
        } catch (Exception e) {
            Logger.error(TAG, "toString():", e);
            return null;
        }
    }
}
