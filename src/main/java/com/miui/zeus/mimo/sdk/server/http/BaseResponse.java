package com.miui.zeus.mimo.sdk.server.http;

import com.miui.zeus.mimo.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * A server answer: the text is parsed as JSON, its status kept, and the object handed to the
 * subclass's parse. Text that is not JSON makes a response that is not successful.
 */
public abstract class BaseResponse {
    public static final String TAG = "BaseResponse";
    public static final String KEY_STATUS = "status";
    public static final int STATUS_OK = 0;
    public static final int STATUS_INVALID = -1;

    /**
     * Stays STATUS_INVALID when the text is not JSON or has no "status".
     */
    public int status = STATUS_INVALID;

    public BaseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            status = json.optInt(KEY_STATUS, STATUS_INVALID);
            // parse runs inside this constructor, before subclass field initializers run, so an
            // initialized subclass field overwrites what parse set. If parse throws, a status
            // already read is kept.
            parse(json);
        } catch (Exception e) {
            Logger.error(TAG, "response is not JSON", e);
        }
    }

    public abstract void parse(JSONObject json);

    public abstract boolean hasAdInfos();

    public boolean isSuccessful() {
        return status == STATUS_OK;
    }
}
