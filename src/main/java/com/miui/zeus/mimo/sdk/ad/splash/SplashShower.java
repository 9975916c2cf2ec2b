package com.miui.zeus.mimo.sdk.ad.splash;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

// SKELETON: to be filled in (issue 8)
public class SplashShower {

    public void show(BaseAdInfo info, ViewGroup container, SplashAd.SplashAdListener listener) {
    }

    public void destroy() {
    }
}
