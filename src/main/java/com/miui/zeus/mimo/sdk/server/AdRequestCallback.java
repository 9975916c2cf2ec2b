package com.miui.zeus.mimo.sdk.server;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.error.AdError;

import java.util.List;

/**
 * The answer to one ad request, given on the main thread.
 */
public interface AdRequestCallback {
    /**
     * From AdRequestInvoker the list is a fresh one, never null, but it may be empty.
     */
    void onSuccess(List<BaseAdInfo> adInfos);

    void onFailure(AdError error);
}
