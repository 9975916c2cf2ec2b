package com.miui.zeus.mimo.sdk.server.invoker;

import com.miui.zeus.mimo.sdk.server.api.AdRequest;

// SKELETON: to be filled in (issue 3)
public class AdRequestInvoker {
    private static final AdRequestInvoker INSTANCE = new AdRequestInvoker();

    public static AdRequestInvoker getInstance() {
        return INSTANCE;
    }

    public void setServerUrl(String url) {
    }

    public void request(AdRequest request) {
    }
}
